package com.syvolin.utils;

import android.content.Context;

/** Keeps the signed-in user's data (the user's toString(), or null once signed out) in the app's preferences. */
public class MyPreferenceUtil {
    private static final String PREFERENCES = "login_user";

    public static void setSYWUserLocal(Context context, String user) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("syw_user", user).commit();
    }

    public static void setWeixinUserLocal(Context context, String user) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("weixin_user", user).commit();
    }
}
