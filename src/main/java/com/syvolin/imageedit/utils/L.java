/*
 * Provides small app-wide helpers: permission-denial counters kept in SharedPreferences, status
 * bar styling for an Activity, and a debug logger. The write and camera counters share one
 * preferences file named by Tag and differ only in key, and each getter returns 0 until a value is
 * stored.
 */
package com.syvolin.imageedit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class L
{
    /**
     * Turns the output of l() on or off for the whole process.
     */
    public static boolean flag = true;

    /**
     * Also used as the SharedPreferences file name, so changing it makes the stored counts read
     * back as 0.
     */
    public static String Tag = "weishangxiangji_pintu";

    public static final String WRITE_PERMISSION = "write_permission";

    // 用户授权失败
    public static void setWritePermissionFailCount(Context context, int count)
    {
        SharedPreferences sp = context.getSharedPreferences(Tag,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(WRITE_PERMISSION, count);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static int getWritePermissionFailCount(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(Tag,
                Context.MODE_PRIVATE);
        return sp.getInt(WRITE_PERMISSION, 0);
    }

    public static final String CAMERA_PERMISSION = "camera_permission";

    public static void setCameraPermissionFailCount(Context context, int count)
    {
        context.getSharedPreferences(Tag, Context.MODE_PRIVATE).edit().putInt(CAMERA_PERMISSION, count).commit();
    }

    public static int getCameraPermissionFailCount(Context context)
    {
        return context.getSharedPreferences(Tag, Context.MODE_PRIVATE).getInt(CAMERA_PERMISSION, 0);
    }


    public static void title_white(Activity act){

        // Only makes the status bar translucent, so the layout draws beneath it.
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void title_black(Activity act){

        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setSystemUiVisibility replaces all visibility flags with this one; LIGHT_STATUS_BAR (API
        // 23 and up) requests dark status bar icons.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    public static void l(String str)
    {
        if (flag)
        {
            // Index 1 is the caller of l, so the log shows the caller's file and line, for example
            // "[MainActivity.java][42][msg]".
            StackTraceElement e = new Throwable().getStackTrace()[1];
            str = String.format("[%s][%s][%s]", e.getFileName(),
                    e.getLineNumber(), str);
            // Logged at error level under a fixed tag rather than Tag.
            Log.e("--APP LOG--", str);
        }
    }

}
