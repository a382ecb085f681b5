/*
 * Logs under one tag, where LogInfo writes only while isLogDebug is set but i and e write on every
 * call. It also has a GET helper whose response body goes through HttpUtils.dealResponseResult and
 * is returned as bytes.
 */
package org.quatatro.wxpay;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    private static final String TAG = "wxpay";
    public static boolean isLogDebug = false;

    public static void LogInfo(String msg) {
        if (isLogDebug) Log.i(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Returns null on any status other than 200 and on any exception, including a connect timeout
     * after 3 s or a read timeout after 10 s, so callers must check for null.
     */
    public static byte[] httpGet(String strUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                e("httpGet.code:" + conn.getResponseCode());
                return null;
            }
            return HttpUtils.dealResponseResult(conn.getInputStream()).getBytes();
        } catch (Exception ex) {
            e("httpGet.err:" + ex.getMessage());
        }
        return null;
    }
}
