/*
 * Reads and writes the watermark's look (alpha, colours, text, type, picture path, font), the
 * camera's shutter and flash settings, the video cut times and the hint counters as keys of the
 * private "watermark_config" preferences file. Each getter returns a default when its key was
 * never written, and each setter writes through commit, so the value is on disk before it returns.
 * The shadow colour also checks a flag kept in SharedPreferencesUtils' separate file. The picture
 * watermark height lives only in a static field, not in preferences.
 */
package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import com.syvolin.moutianshuiyinwang.camera.view.CameraView.FlashMode;
import com.syvolin.moutianshuiyinwang.template.utils.FontManagerSingleInstance;

/** The watermark settings and the app's counters, kept in the app's preferences. */
public class MyConfig {
    /**
     * Name of the preferences file that holds every key below; SharedPreferencesUtils uses its own
     * file, so keys here and keys there are kept apart.
     */
    private static final String PREFERENCES = "watermark_config";

    /**
     * Values stored under "watermark_type"; when nothing is stored,
     * getDefaultWatermarkWatermarkType falls back to WATERMARK_TYPE_WORD.
     */
    public static final int WATERMARK_TYPE_WORD = 0;
    public static final int WATERMARK_TYPE_PICTURE = 1;
    public static final int WATERMARK_TYPE_TEMPLATE = 2;

    /** How many times a long-press hint is shown. */
    public static final int Long_Pressed_Max = 3;
    /** Size of the bottom thumbnail of the chosen picture. */
    public static final int BOTTOM_SQURE_WIDTH = 120;
    public static final int BOTTOM_SQURE_HEIGHT = 120;

    /** Path of the font chosen for the watermark; this value means the system font. */
    private static final String DEFAULT_FONT_PATH = "/Default";
    /**
     * Starting value of mImgWatermarkHeight; because that field is static and not saved, each new
     * process starts again at 200.
     */
    private static final int DEFAULT_IMG_WATERMARK_HEIGHT = 200;
    private static int mImgWatermarkHeight = DEFAULT_IMG_WATERMARK_HEIGHT;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putInt(Context context, String key, int value) {
        // commit blocks the calling thread until the preferences file is written; its boolean
        // result is ignored here and in putString.
        preferences(context).edit().putInt(key, value).commit();
    }

    private static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    /**
     * Pixel width from the current display metrics, which follow the current orientation;
     * getScreenHeight does the same for height.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDefaultWatermarkAlpha(Context context) {
        // 255, a fully opaque alpha, until an alpha has been set.
        return preferences(context).getInt("watermark_alpha", 255);
    }

    public static void setDefaultWatermarkAlpha(Context context, int alpha) {
        putInt(context, "watermark_alpha", alpha);
    }

    public static int getDefaultWatermarkColor(Context context) {
        return preferences(context).getInt("watermark_color", Color.WHITE);
    }

    public static void setDefaultWatermarkColor(Context context, int color) {
        putInt(context, "watermark_color", color);
    }

    public static int getDefaultWatermarkBackgroundColor(Context context) {
        return preferences(context).getInt("watermark_background_color", Color.TRANSPARENT);
    }

    public static void setDefaultWatermarkBackgroundColor(Context context, int color) {
        putInt(context, "watermark_background_color", color);
    }

    /** Transparent (no shadow drawn) while the shadow is cancelled ("pref_show_shadow" false). */
    public static int getDefaultWatermarkShadowColor(Context context) {
        // The shadow switch is read from the "share_data" file through SharedPreferencesUtils, not
        // from this file, and counts as on when unset. Turning it off does not erase the stored
        // colour, which is returned again once the switch is back on.
        if (!SharedPreferencesUtils.getParam(context, "pref_show_shadow", true)) {
            return Color.TRANSPARENT;
        }
        return preferences(context).getInt("watermark_shadow_color", Color.BLACK);
    }

    public static void setDefaultWatermarkShadowColor(Context context, int color) {
        putInt(context, "watermark_shadow_color", color);
    }

    public static void setDefaultIsColorBackground(Context context, boolean isColor) {
        preferences(context).edit().putBoolean("watermark_is_color_background", isColor).commit();
    }

    public static String getDefaultWatermarkText(Context context) {
        // An empty string, not null, when no text was ever saved.
        return preferences(context).getString("watermark_text", "");
    }

    public static void setDefaultWatermarkTex(Context context, String text) {
        putString(context, "watermark_text", text);
    }

    public static int getDefaultWatermarkWatermarkType(Context context) {
        return preferences(context).getInt("watermark_type", WATERMARK_TYPE_WORD);
    }

    public static void setDefaultWatermarkWatermarkType(Context context, int type) {
        putInt(context, "watermark_type", type);
    }

    public static String getDefaultWatermarkPath(Context context) {
        return preferences(context).getString("watermark_path", "");
    }

    public static void setDefaultWatermarkPath(Context context, String path) {
        putString(context, "watermark_path", path);
    }

    public static int getLongPressedCount(Context context) {
        return preferences(context).getInt("long_pressed_count", 0);
    }

    public static void setLongPressedCount(Context context, int count) {
        putInt(context, "long_pressed_count", count);
    }

    public static int getLongPressedListItemCount(Context context) {
        return preferences(context).getInt("long_pressed_list_item_count", 0);
    }

    public static void setLongPressedListItemCount(Context context, int count) {
        putInt(context, "long_pressed_list_item_count", count);
    }

    /** The watermark font's path, "/Default" for the system font. */
    public static String getDefautlFontPath(Context context) {
        return preferences(context).getString("watermark_font_path", DEFAULT_FONT_PATH);
    }

    public static void setDefautWaterFontTypeface(Context context, String path) {
        putString(context, "watermark_font_path", path);
    }

    /** The typeface of the watermark font, read from the same setting as getDefautlFontPath. */
    public static Typeface getDefaultTypeface(Context context) {
        return FontManagerSingleInstance.instance().getTypefaceByFontPath(context, getDefautlFontPath(context));
    }

    /** Counts a refused storage permission; PermissionUtils.getWritePermissionFailCount reads it. */
    public static void setRejectPermissionCount(Context context, int count) {
        com.syvolin.imageedit.utils.L.setWritePermissionFailCount(context, count);
    }

    /** Height at which a picture watermark is first placed. */
    public static int getImgWatermarkHeight() {
        // Kept only in memory, so a value set here lasts until the process ends.
        return mImgWatermarkHeight;
    }

    public static void setImgWatermarkHeight(int height) {
        mImgWatermarkHeight = height;
    }

    /** Quick shutter: one press of the camera's shutter takes and saves the picture. */
    public static boolean getCameraSettingQuickShutter(Context context) {
        return preferences(context).getBoolean("camera_quick_shutter", false);
    }

    public static void setCameraSettingQuickShutter(Context context, boolean quick) {
        preferences(context).edit().putBoolean("camera_quick_shutter", quick).commit();
    }

    /** With the quick shutter, the picture is saved without the watermark as well. */
    public static boolean getCameraSettingSaveOrigin(Context context) {
        return preferences(context).getBoolean("camera_save_origin", false);
    }

    public static void setCameraSettingSaveOrigin(Context context, boolean save) {
        preferences(context).edit().putBoolean("camera_save_origin", save).commit();
    }

    /** The camera's flash, as the ordinal of CameraView.FlashMode. */
    public static int getDefaultFashMode(Context context) {
        // Stores the enum's ordinal, so reordering FlashMode's constants would change which mode a
        // saved number means; OFF when nothing was saved.
        return preferences(context).getInt("flash_mode", FlashMode.OFF.ordinal());
    }

    public static void setDefaultFashMode(Context context, int mode) {
        putInt(context, "flash_mode", mode);
    }

    /** Start and end (in seconds) of the part of a video the video tools cut. */
    public static int getCropVideoTimeMin(Context context) {
        // Both ends default to 0 when unset, so min and max are equal until a range is saved.
        return preferences(context).getInt("crop_video_time_min", 0);
    }

    public static void setCropVideoTimeMin(Context context, int second) {
        putInt(context, "crop_video_time_min", second);
    }

    public static int getCropVideoTimeMax(Context context) {
        return preferences(context).getInt("crop_video_time_max", 0);
    }

    public static void setCropVideoTimeMax(Context context, int second) {
        putInt(context, "crop_video_time_max", second);
    }
}
