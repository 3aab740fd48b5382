/*
 * Static helpers for caller-tagged debug logging gated by flag, stacking a watermark bitmap under
 * a photo, checking a stored token expiry, formatting paths and file sizes, and ad state kept in
 * the "ads" SharedPreferences file. setYoumiJifen, setOpenAds and setPlayCount write the jifen,
 * open_ads and count keys. getJifen, getOpenAds, getShowAds and getCount read them back, and
 * getJifenCountAccess combines all three to decide access.
 */
package com.syvolin.wscamera.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

public class MyConfig {

    public static int JIFEN_MAX = 1000;
    public static int JIFEN_MAX_END = 1200;
    public static int SHOW_TIMES = 4;

    static int TagM = 1024 * 1024;
    static int TagK = 1024;

    public static boolean flag = true;

    public static void l(String content) {
        if (flag) {
            // Index 1 of the stack trace is the method that called this helper, so the log shows
            // the caller's method name and line rather than this helper's.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            String tag = "Mouge:======";

            String format = "[%s]%s[%s]";
            String message = String.format(format, caller.getMethodName(), caller.getLineNumber(), content);
            Log.e(tag, message);
        }
    }

    public static void ll(String content) {
        if (flag) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            String tag = "RecoveryPicture";

            String format = "[%s][%s]%s[%s]";
            String message = String.format(format, caller.getFileName(), caller.getMethodName(), caller.getLineNumber(), content);
            Log.e(tag, message);
        }
    }

    public static Bitmap createBitmap(Bitmap source, Bitmap watermark) {
        if (source == null) {
            return null;
        }
        int w1 = source.getWidth();
        int h1 = source.getHeight();
        int h2 = watermark.getHeight();

        // The output keeps the source width and adds the watermark height, so the watermark sits
        // in a band under the photo. watermark must be non-null, and any part wider than the
        // source is cut off.
        Bitmap bitmap = Bitmap.createBitmap(w1, h1 + h2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(watermark, 0, h1, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }


    public static boolean isValid(Context mContext) {
        SharedPreferences mSettings = mContext.getSharedPreferences("sina_token", 0);
        long last_date = mSettings.getLong("current_time", 0);
        String ex = mSettings.getString("expires_in", null);
        long time = 0;
        if (ex != null) {
            time = Long.parseLong(ex);
        }
        // Expiry is the saved time plus the saved lifetime, compared in milliseconds; for example,
        // 1000 and "500" stay valid until 1500. A missing lifetime leaves only the saved time, and
        // a non-numeric one throws NumberFormatException.
        time = time + last_date;
        return System.currentTimeMillis() <= time;
    }


    public static String getRealPath(String path) {
        path.toString();

        String result = path.toString().replace("file://", "");

        if (!result.startsWith("/mnt")) {
            result = "/mnt" + result;
        }
        return result;
    }

    public static String getFileSizeM(long len) {
        String result = "";
        // The test is strictly greater, so exactly 1048576 bytes gives "1024KB". Larger sizes show
        // whole megabytes plus leftover kilobytes, so 3 MB plus 5 KB gives "3M5KB", and anything
        // under 1024 bytes gives "0KB".
        if (len > TagM) {
            result = len / TagM + "M";
            result += (len % TagM) / TagK + "KB";
        } else {
            result = len / TagK + "KB";
        }

        return result;
    }

    public static void setYoumiJifen(Context c, int jifen) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("jifen", jifen);
        editor.commit();
    }

    public static void setOpenAds(Context c, int open) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("open_ads", open);
        editor.commit();
    }

    public static boolean getOpenAds(Context c) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        return mSettings.getInt("open_ads", 0) == 1;
    }

    public static void setPlayCount(Context c, int count) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    public static boolean getShowAds(Context c) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        return mSettings.getInt("count", 0) >= SHOW_TIMES;
    }

    public static int getCount(Context c) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        return mSettings.getInt("count", 0);
    }

    public static int getJifen(Context c) {
        SharedPreferences mSettings = c.getSharedPreferences("ads", 0);
        return mSettings.getInt("jifen", 0);
    }

    public static boolean getJifenCountAccess(Context context) {
        SharedPreferences mSettings = context.getSharedPreferences("ads", 0);
        int jifen = mSettings.getInt("jifen", 0);
        int count = mSettings.getInt("count", 0);
        boolean flag = false;
        // With ads off, access is always granted. With ads on, the first SHOW_TIMES plays are
        // free, and after that jifen must be at least JIFEN_MAX; for example, count 5 and jifen
        // 1100 fails the JIFEN_MAX_END test but passes the JIFEN_MAX one.
        if (MyConfig.getOpenAds(context)) {
            if (count < SHOW_TIMES) {
                flag = true;
            } else if (jifen >= MyConfig.JIFEN_MAX_END) {
                flag = true;
            } else {
                flag = jifen >= MyConfig.JIFEN_MAX;
            }
        } else {
            flag = true;
        }
        return flag;
    }
}
