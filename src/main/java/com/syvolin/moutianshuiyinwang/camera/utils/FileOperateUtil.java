package com.syvolin.moutianshuiyinwang.camera.utils;

import android.content.Context;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** File names and folders of the app's results. */
public class FileOperateUtil {
    /** A new file name: the app tag, the time to the millisecond and the extension (".jpg"...). */
    public static String createFileNmae(String extension) {
        return AllConstanceData.APP_TAG + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }

    /** A folder under root: type 2 is the thumbnails' folder beside the pictures. */
    public static String getFolderPath(Context context, int type, String root) {
        return type == 2 ? root + File.separator + ".thumbnail" : root;
    }

    /** The files in dir whose names end with extension, newest first (none when dir is missing). */
    public static List<File> listFiles(String dir, String extension) {
        List<File> files = new ArrayList<File>();
        File[] all = new File(dir).listFiles();
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].isFile() && all[i].getName().endsWith(extension)) {
                files.add(all[i]);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }
}
