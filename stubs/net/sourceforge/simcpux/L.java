package net.sourceforge.simcpux;

import android.util.Log;

/** Stands in for the log helper of WeChat's sample app. */
public class L {
    public static void l(String msg) {
        Log.e("simcpux", msg);
    }
}
