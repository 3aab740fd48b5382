package com.syvolin.wscamera.utils;

import android.content.Context;

import com.syvolin.moutianshuiyinwang.utils.ImageUtil;

/** Picture helpers of the main program's screens. */
public class ImageUtils {
    public static void fileScan(Context context, String path) {
        ImageUtil.fileScan(context, path);
    }
}
