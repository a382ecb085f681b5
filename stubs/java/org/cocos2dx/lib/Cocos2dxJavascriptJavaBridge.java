// Stand-in for the Cocos2d-x engine's script bridge: there is no script engine here, so each
// script handed to the game is logged under the tag "Cocos2dxJavascriptJavaBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        // The engine's evalString is native and runs the script, whereas this one only logs it.
        Log.i(TAG, value);
    }
}
