package com.syvolin.wscamera.utils;

import android.content.Context;

import com.syvolin.moutianshuiyinwang.utils.ImageUtil;

/** Picture helpers of the screens. */
public class ImageUtils {
    /** Has the media store look at one file again (added, changed or gone). */
    public static void scanImageFile(Context context, String path) {
        ImageUtil.fileScan(context, path);
    }

    public static void fileScan(Context context, String path) {
        ImageUtil.fileScan(context, path);
    }
}
