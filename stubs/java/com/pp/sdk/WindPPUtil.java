// Replacement for the outside com.pp.sdk library (not to be had): the app's package name and the
// privacy gate. With the privacy check not set up, privacy counts as received.
package com.pp.sdk;

import android.app.Activity;

public class WindPPUtil {

    public static String pkgname = "";
    private static boolean isYinsiCheckInit = false;

    public static String getUMengName(Activity activity) {
        pkgname = activity.getPackageName();
        return pkgname;
    }

    public static void setIsYinsiCheckInit(boolean isInit) {
        isYinsiCheckInit = isInit;
    }

    public static boolean isReceiveYinsi() {
        return !isYinsiCheckInit || PrivUtil.isReceived;
    }
}
