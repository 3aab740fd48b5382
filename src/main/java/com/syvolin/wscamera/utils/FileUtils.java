package com.syvolin.wscamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names of the files the video screens write. */
public class FileUtils {
    public static final String PREFIX_VIDEO = "video_";
    public static final String PREFIX_VIDEO_Audio = "audio_";

    /** prefix, the time to the millisecond, then extension: a new name for each call. */
    public static String generateFileName(String prefix, String extension) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }
}
