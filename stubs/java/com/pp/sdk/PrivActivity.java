// Replacement for the outside com.pp.sdk library (not to be had): the privacy screen, called members only.
package com.pp.sdk;

import android.app.Activity;

public class PrivActivity extends Activity {

    public static String PRIV_SDK_TYPE = "";
}
