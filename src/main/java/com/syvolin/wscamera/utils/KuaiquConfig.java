/*
 * Stores and reads this app's integer settings in one private SharedPreferences file whose name is
 * Tag. The settings cover image save time, a comment flag, the inpaint pass count, screen size,
 * drawing tool style, colour, pen size and alpha, and a version code. Every public getter and
 * setter goes through saveIntToSharePreference or getIntFromSharePrefenrence. Each getter falls
 * back to its own default when the key has never been written. The screen size getters return 0
 * until initScreenWidthHeight has stored a positive width and height.
 */
package com.syvolin.wscamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * 
 * SharedPreferences中保存的设置
 * 
 */

public class KuaiquConfig {

    /**
     * Tag is public and not final, so reassigning it sends every later read and write to a
     * different preferences file.
     */
    public static String Tag = "kuaiqu";

    public static String SAVE_TIME = "save_time";

    public static String HAVE_COMMENT = "have_comment";

    public static String OPEN_TIME = "open_times";

    public static void setImgSaveTime(Context context, int i) {
        saveIntToSharePreference(context, SAVE_TIME, i);
    }

    public static int getImgSaveTime(Context context) {
        // Defaults to 1 when no save time has been stored.
        return getIntFromSharePrefenrence(context, SAVE_TIME, 1);
    }

    public static void setImgHaveComment(Context context, int i) {
        saveIntToSharePreference(context, HAVE_COMMENT, i);
    }

    public static boolean getImgHaveComment(Context context) {
        int haveComment = getIntFromSharePrefenrence(context, HAVE_COMMENT, 0);
        // Only a stored 1 gives true; an absent key (read as 0), -1, 0 or any other value such as
        // 2 gives false.
        if (haveComment == -1 || haveComment == 0) {
            return false;
        } else if (haveComment == 1) {
            return true;
        }
        return false;
    }

    /**
     * 设置修补算法的遍历次数
     * 
     * @param i
     */
    public static void setInpaintOpenTime(Context context, int i) {
        saveIntToSharePreference(context, OPEN_TIME, i);
    }

    /**
     * Defaults to 1 pass when the count has never been set.
     */
    public static int getInpaintOpenTime(Context context) {
        return getIntFromSharePrefenrence(context, OPEN_TIME, 1);
    }

    // -------------------------------手机的屏幕宽度和高度-----------------
    // 手机屏幕的宽度和高度
    public static String WIDTH_STRING = "screen_width";

    public static String HEIGHT_STRING = "screen_height";

    /**
     * Metrics come from the activity's window but are written through context; a non-positive
     * width or height leaves earlier values in place.
     */
    public static void initScreenWidthHeight(final Activity activity, Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        if (w_screen > 0 && h_screen > 0) {
            saveIntToSharePreference(context, WIDTH_STRING, w_screen);
            saveIntToSharePreference(context, HEIGHT_STRING, h_screen);
        }
    }

    public static int getScreenWidth(Context context) {
        // Returns 0 when initScreenWidthHeight has never stored a size.
        return getIntFromSharePrefenrence(context, WIDTH_STRING, 0);
    }

    public static int getScreenHeight(Context context) {
        return getIntFromSharePrefenrence(context, HEIGHT_STRING, 0);
    }

    // ---------------------------------drawTool相关保存属性--------------------------
    public static String DRAW_STYLE = "style";

    public static String DRAW_COLOR = "color";

    public static String DRAW_PENSIZE = "pensize";

    public static String DRAW_ALPHA = "alpha";

    public static int getDrawToolStyle(Context context) {
        return getIntFromSharePrefenrence(context, DRAW_STYLE, 0);
    }

    public static int getDrawToolColor(Context context) {
        // The default is the opaque red ARGB int, while opacity is also kept under its own
        // DRAW_ALPHA key, which defaults to 255.
        return getIntFromSharePrefenrence(context, DRAW_COLOR, Color.RED);
    }

    public static int getDrawToolPensize(Context context) {
        return getIntFromSharePrefenrence(context, DRAW_PENSIZE, 10);
    }

    public static int getDrawToolAlpha(Context context) {
        return getIntFromSharePrefenrence(context, DRAW_ALPHA, 255);
    }

    public static void setDrawToolStyle(Context context, int style) {
        saveIntToSharePreference(context, DRAW_STYLE, style);
    }

    public static void setDrawToolColor(Context context, int color) {
        saveIntToSharePreference(context, DRAW_COLOR, color);
    }

    public static void setDrawToolPensize(Context context, int pensize) {
        saveIntToSharePreference(context, DRAW_PENSIZE, pensize);
    }

    public static void setDrawToolAlpha(Context context, int alpha) {
        saveIntToSharePreference(context, DRAW_ALPHA, alpha);
    }

    // ------private
    private static int getIntFromSharePrefenrence(Context context,
            String prename, int defValue) {
        // The file is looked up on every call; MODE_PRIVATE keeps it readable only by this app.
        SharedPreferences sp = context.getSharedPreferences(Tag,
                Context.MODE_PRIVATE);
        int i = sp.getInt(prename, defValue);
        return i;
    }

    @SuppressWarnings("unused")
    private static String getStringFromSharePrefenrence(Context context,
            String prename, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(Tag,
                Context.MODE_PRIVATE);
        String i = sp.getString(prename, defValue);
        return i;
    }

    private static void saveIntToSharePreference(Context context,
            String prename, int i) {
        SharedPreferences sp = context.getSharedPreferences(Tag,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sp.edit();
        sharedata.putInt(prename, i);
        // commit() writes synchronously on the calling thread before returning, so a getter called
        // right after sees the new value.
        sharedata.commit();
    }

    // ----------------------保存的版本号--------------------
    public static String VERSION = "version";

    public static int getNewVersionCode(Context context) {
        // Gives 0 when no version has been saved.
        return getIntFromSharePrefenrence(context, VERSION, 0);
    }

    public static void setNewVersion(Context context, int code) {
        saveIntToSharePreference(context, VERSION, code);
    }

}
