package com.syvolin.moutianshuiyinwang.camera.utils;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** File names of the app's results. */
public class FileOperateUtil {
    /** A new file name: the app tag, the time to the millisecond and the extension (".jpg"...). */
    public static String createFileNmae(String extension) {
        return AllConstanceData.APP_TAG + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }
}
