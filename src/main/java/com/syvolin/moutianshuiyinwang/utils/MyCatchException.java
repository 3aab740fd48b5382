package com.syvolin.moutianshuiyinwang.utils;

import android.app.Activity;

import com.syvolin.wscamera.utils.L;

/**
 * Base screen that catches what a thread leaves uncaught: it is logged, and the screen closes
 * instead of the app being killed with its dialog.
 */
public class MyCatchException extends Activity implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.l("uncaught in " + thread.getName() + ": " + ex);
        ex.printStackTrace();
        finish();
    }
}
