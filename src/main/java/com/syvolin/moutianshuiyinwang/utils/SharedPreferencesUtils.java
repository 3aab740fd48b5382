/*
 * Stores two agreement flags as 0/1 ints, plus arbitrary settings, in the private "share_data"
 * preferences file, and commits each write synchronously. The tag getters return true only for
 * exactly 1, so any other stored number, or no value at all, counts as unticked.
 */
package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The agreement ticks of the sign-in and VIP screens (1 ticked, 0 not) and plain settings, in the app's preferences. */
public class SharedPreferencesUtils {
    private static final String PREFERENCES = "share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setSelectedReadTag(Context context, int tag) {
        preferences(context).edit().putInt("selected_read", tag).commit();
    }

    public static boolean getSelectedReadTag(Context context) {
        return preferences(context).getInt("selected_read", 0) == 1;
    }

    public static void setSelectedVipTag(Context context, int tag) {
        preferences(context).edit().putInt("selected_vip", tag).commit();
    }

    public static boolean getSelectedVipTag(Context context) {
        return preferences(context).getInt("selected_vip", 0) == 1;
    }

    /** Stores an Integer, a Boolean, or any other value as its text, under key. */
    public static void setParam(Context context, String key, Object value) {
        // One editor collects the value, and a single commit writes it.
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Returns defaultValue when the key is absent; MyConfig reads "pref_show_shadow" through this
     * with a default of true.
     */
    public static boolean getParam(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }
}
