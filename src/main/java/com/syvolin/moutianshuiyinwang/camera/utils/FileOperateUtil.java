package com.syvolin.moutianshuiyinwang.camera.utils;

import com.syvolin.moutianshuiyinwang.data.AllConstanceData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** File names of the app's results. */
public class FileOperateUtil {
    /** A new file name: the app tag, the time to the millisecond and the extension (".jpg"...). */
    public static String createFileNmae(String extension) {
        return AllConstanceData.APP_TAG + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }

    /** Copies the file at from to the path to (replacing it); false when it cannot be read or written. */
    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
