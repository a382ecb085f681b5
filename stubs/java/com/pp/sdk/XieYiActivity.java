// Replacement for the outside com.pp.sdk library (not to be had): the user agreement screen and
// its state, kept in the app's preferences.
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;

public class XieYiActivity extends Activity {

    private static final String PREFS = "pp_sdk";
    private static final String KEY_XIEYI = "YH_XY_STS";
    public static boolean receiveXieYi = false;

    public static boolean getYH_XY_sts(Activity activity) {
        receiveXieYi = "1".equals(activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_XIEYI, ""));
        return receiveXieYi;
    }

    public static void saveYH_Xieyi(Activity activity, String sts) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_XIEYI, sts).commit();
        receiveXieYi = "1".equals(sts);
    }
}
