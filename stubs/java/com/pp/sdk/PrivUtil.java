// Replacement for the outside com.pp.sdk library (not to be had): records that privacy was accepted.
package com.pp.sdk;

import android.app.Activity;

public class PrivUtil {

    static boolean isReceived = false;

    public static void receiveXieyi(Activity activity) {
        isReceived = true;
    }
}
