// Replacement for the outside com.pp.sdk library (not to be had): its log helper, called members only.
package com.pp.sdk;

import android.util.Log;

public class PPLogUtil {

    private static final String TAG = "PPLog";
    private static boolean isdebug = true;

    public static boolean isIsdebug() {
        return isdebug;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isdebug) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isdebug) Log.d(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
