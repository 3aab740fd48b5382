package com.syvolin.moutianshuiyinwang.utils;

import android.content.Context;

/** The screen density, which sets the size of text watermarks. */
public class DpiHelper {
    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
