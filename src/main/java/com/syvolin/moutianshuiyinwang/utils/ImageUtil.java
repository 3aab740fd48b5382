package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Picture helpers of the watermark screens. */
public class ImageUtil {
    /** Tells the media scanner about a file that was written or deleted. */
    public static void fileScan(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
