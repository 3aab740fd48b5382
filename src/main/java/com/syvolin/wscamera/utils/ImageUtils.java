package com.syvolin.wscamera.utils;

import android.content.Context;

import com.syvolin.moutianshuiyinwang.utils.ImageUtil;

import java.io.File;

/** Picture helpers of the screens. */
public class ImageUtils {
    /** Has the media store look at one file again (added, changed or gone). */
    public static void scanImageFile(Context context, String path) {
        ImageUtil.fileScan(context, path);
    }

    public static void fileScan(Context context, String path) {
        ImageUtil.fileScan(context, path);
    }

    /** Has the media store look at each file of a folder again. */
    public static void scanImageDir(Context context, String dir) {
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            ImageUtil.fileScan(context, files[i].getAbsolutePath());
        }
    }
}
