package com.syvolin.utils;

import com.syvolin.wscamera.utils.DownloadImgUtils;

import java.io.File;

/** Image files of the account screens (user avatars). */
public class ImageUtil {
    /** Downloads url into file; false when that fails. */
    public static boolean downloadImgByUrl(String url, File file) {
        return DownloadImgUtils.downloadImgByUrl(url, file);
    }
}
