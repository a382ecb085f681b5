/*
 * Keeps the static state shared by the WeChat pay flow and sends login and membership-date
 * requests to the login server through HttpUtils. The state is the current Activity, the WeChat
 * API handle, cached device ids and several flags. initCommPay or setContext must run first,
 * because preference access, toasts and the WeChat check all read currentActivity and wxApi. A
 * device id is built by one of three strategies, chosen by DEVICE_VERSION, and cached in static
 * fields. Login state is kept as preference strings: the openid, plus a logged-out flag that
 * nativeLoginout sets and loginCallBack clears.
 */
package org.quatatro.wxpay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class CommPay {

    /**
     * Set only by initCommPay; checkWx dereferences it, so it must be set before any trade-type or
     * WeChat check.
     */
    private static IWXAPI wxApi;
    /**
     * Every preference read and write here goes through this Activity's getPreferences store,
     * which is private to the Activity class, so switching to a different Activity class reads a
     * different store.
     */
    private static Activity currentActivity;

    /**
     * Holds one of the D_VERSION numbers; getDeviceID sends 2 to the serial strategy, 3 to the
     * stored-id strategy, and every other value, including DV_MSA, to the zero strategy.
     */
    public static int DEVICE_VERSION= D_VERSION.DV_ZERO.getNumVal();
    public static String WEB_HOST= "https://pay.example/";
    public static String LOGIN_HOST=  WEB_HOST+ "miz_login.jsp";

    /**
     * In-memory caches, one per device-id strategy; an empty string means not computed yet, so
     * each strategy is worked out at most once per process unless its result is empty.
     */
    private static String deviceIdZero = "";
    private static String deviceIdCache = "";
    private static String deviceIdSerial = "";
    public static final String STR_ISNEW_USER = "STR_ISNEW_USER";
    public static boolean IS_TEST=false;

    public static String TIPS_loginBeforePay ="为了保障您的会员权益\n请先从APP首页左上角进入用户中心并登录。";
    public static final int MSG_loginBeforePay=3000;
    private static boolean loginBeforePay = false;
    private static String loginOutKey = "IS_LOGIN_OUT";
    public static String PREF_OPEN_ID="GX_OPENID";
    public static String PREE_DEVICE_ID="GX_DEVICEID";
    /**
     * Runtime permissions required by checkSdkPermission; setContext replaces it with an empty
     * array, which makes that check pass.
     */
    protected static String[] comm_permissions = new String[0];
    /**
     * Once true, getTradeType adds the NATIVE trade type; getTradeType only ever sets it to true,
     * and only setIsNative can clear it.
     */
    private static boolean isNative = false;

    public static enum D_VERSION   {
        DV_ZERO(0),
        DV_MSA(1),
        DV_SERIAL(2),
        DV_DEVICEID(3),

        ;

        private int numVal;

        /**
         * Each constant keeps its number so it can be compared with the plain int DEVICE_VERSION.
         */
        D_VERSION(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }
    }

    /**
     * Reads from currentActivity-style per-Activity preferences and logs the value it finds, so
     * stored openids and device ids appear in the log.
     */
    public static String GetData(Activity act, String inKey, String defaultV ) {
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
        String restoredText = prefs.getString(inKey, defaultV);
        Util.LogInfo("GetData.key ="+ inKey+" restoredText:"+restoredText);
        return restoredText;
    }

    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public static void SaveData(Activity act, String inKey, String inV) {
        Util.LogInfo("SaveData.key ="+ inKey+" VALUE:"+inV);
        SharedPreferences settings =  act.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(inKey, inV);
        editor.commit();
    }

    /**
     * Any exception, such as a null currentActivity, is printed and swallowed, so no message
     * appears.
     */
    public static void ShowLogingMsg() {
        try {
            Toast.makeText(CommPay.currentActivity, CommPay.TIPS_loginBeforePay, Toast.LENGTH_LONG).show();
        }catch (Exception e ) {e.printStackTrace();}
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkRuntimePermissions(Context context) {
        // An empty list returns true at once, before the context is touched, so a null context is
        // harmless here.
        if (comm_permissions.length>0 ) {
            Util.LogInfo("checkHighSdkPermission  comm_permissions.length:" + comm_permissions.length);
            for (String permission : comm_permissions) {
                // Stops at the first permission not granted; the rest are not checked.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Util.LogInfo("checkHighSdkPermission false:" + permission);
                    return false;
                } else {
                    Util.LogInfo("checkHighSdkPermission ok:" + permission);
                }
            }
        } else {
            Util.LogInfo("checkHighSdkPermission   comm_permissions.length 0 return true");
            return true;
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned; false comes only from
     * a thrown exception.
     */
    public static boolean checkSdkPermission() {
        try {
            int nVer = Build.VERSION.SDK_INT;
            Util.LogInfo("commpay.checkSdkPermission.Build.VERSION.SDK_INT=" + nVer);
            Util.LogInfo("commpay.checkSdkPermission.Build.VERSION_CODES.M=" + Build.VERSION_CODES.M);
            if (nVer >= Build.VERSION_CODES.M) {
                Util.LogInfo("checkSdkPermission  hightsdk");
                return checkRuntimePermissions(currentActivity);
            } else {
                Util.LogInfo("checkSdkPermission lowsdk return true");
                return true;
            }
        } catch (Exception e) {e.printStackTrace();}
        return false;

    }

    public static boolean checkWx(boolean isOpen) {
        // When isOpen is true, message 7001 goes to the main-looper handler, so the toast shows on
        // the UI thread even when this runs on a worker thread.
        if (!wxApi.isWXAppInstalled()) {
            if(isOpen) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 7001;
                msg.sendToTarget();
            }

            return false;
        }
        return true;
    }

    public static String getAndroidId(Context c) {
        try {
            // Returns an empty string when the lookup throws.
            String str = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            Util.LogInfo("getAndroidId.androidid :" + str);
            return str;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceID(){
        if(DEVICE_VERSION == D_VERSION.DV_SERIAL.getNumVal()) {
            return getDeviceID_Serial();
        } else if(DEVICE_VERSION == D_VERSION.DV_DEVICEID.getNumVal()) {
            return getDeviceID_DEVICEID(currentActivity);
        } else {
            return getDeviceID_Zero();
        }
    }

    /**
     * Tries, in order, the memory cache, the value saved in preferences, getTrueDeviceid, the
     * Android ID and finally the serial-based id, saving whichever is found so later runs reuse
     * it.
     */
    public static String getDeviceID_DEVICEID(Activity acOfMain) {
        if(CommPay.deviceIdCache!=null && CommPay.deviceIdCache.length() > 0) {
            Util.LogInfo("getDeviceID_DEVICEID.exis :" + CommPay.deviceIdCache);
            return  CommPay.deviceIdCache;
        }

        String deviceID = GetData(acOfMain, PREE_DEVICE_ID, "");
        if(deviceID!=null && deviceID.length() > 0) {
            CommPay.deviceIdCache = deviceID;
            Util.LogInfo("getDeviceID_DEVICEID.exis formstoryage :" + CommPay.deviceIdCache);
            return  CommPay.deviceIdCache;
        }

        String deviceId = getTrueDeviceid(acOfMain);
        // getTrueDeviceid returns an empty string on every path shown, so the Android ID is what
        // is normally used.
        if( deviceId==null || deviceId.length()<2) {
            deviceId = getAndroidId(acOfMain);
            Util.LogInfo("getDeviceID_DEVICEID.getAndroidId :" + deviceId);
        }

        if(deviceId!=null && deviceId.length() > 0) {
            Util.LogInfo("getDeviceID_DEVICEID. last return id  :" + deviceId);
            CommPay.deviceIdCache = deviceId;
            SaveData (acOfMain, PREE_DEVICE_ID, deviceId);
            return  CommPay.deviceIdCache;
        } else if(deviceId==null || deviceId.length()<2) {
            String serialID = getDeviceID_Serial();
            CommPay.deviceIdCache = serialID;
            SaveData (acOfMain, PREE_DEVICE_ID, serialID);
            Util.LogInfo("getDeviceID_DEVICEID.getDeviceID_Serial :" + serialID);
            return  CommPay.deviceIdCache;
        }
        return "";
    }

    public static String getDeviceID_Serial() {
        if(CommPay.deviceIdSerial!=null && CommPay.deviceIdSerial.length() > 0)
            return  CommPay.deviceIdSerial;

        // Each Build field gives one digit, its length mod 10; for example a brand of 7 characters
        // gives 7 and a model of 12 gives 2.
        String m_szDevIDShort =
                "" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                        + (Build.CPU_ABI.length() % 10)
                        + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                        + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                        + (Build.MANUFACTURER.length() % 10)
                        + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                        + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                        + (Build.USER.length() % 10); // 13 digits
        String serial = "serial";
        try {
            // Reads Build.SERIAL by reflection; if that throws, the placeholder "serial" stays in
            // place.
            Class<?> c = Class.forName("android.os.Build");
            Field f = c.getField("SERIAL");
            serial = f.get(null).toString();
        } catch (Exception e) {
        }
        Util.LogInfo("getDeviceID_Serial.m_szDevIDShort="+ m_szDevIDShort +",serial="+serial);
        String uuid = m_szDevIDShort + serial;
        // keep at most the last 21 characters
        if( uuid!= null && (uuid.length() > 21))
        {
            // For example 13 digits plus a 16-character serial make 29 characters, so the first 8
            // digits are dropped; 13 digits plus "serial" make 19 and are kept whole.
            uuid=uuid.substring(uuid.length()-21);
        }

        Util.LogInfo("getDeviceID_Serial.uuid="+ uuid);
        CommPay.deviceIdSerial= uuid;
        return  uuid;
    }

    public static String getDeviceID_Zero() {

        String deviceID="";
        if(CommPay.deviceIdZero!=null && CommPay.deviceIdZero.length() > 0)
            return  CommPay.deviceIdZero;

        try {
            // Uses the same 13-digit length pattern as getDeviceID_Serial, without a serial, so
            // devices whose Build strings have equal lengths mod 10 get the same id.
            deviceID = ""
                    + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                    + (Build.CPU_ABI.length() % 10)
                    + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                    + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                    + (Build.MANUFACTURER.length() % 10)
                    + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                    + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                    + (Build.USER.length() % 10); // 13 digits

            CommPay.deviceIdZero = deviceID;
            Util.LogInfo("getDeviceID_Zero.deviceID="+ deviceID);

        } catch (Exception e) {
        }
        return  deviceID;
    }

    public static boolean getIsNative() {
        return isNative;
    }

    public static boolean getLoginBeforePay() {
        return loginBeforePay;
    }

    public static String getStorageOpenid( ) {
        String openid = GetData(currentActivity, PREF_OPEN_ID, "");
        // An openid of 3 characters or fewer counts as missing and yields an empty string.
        if (openid != null && openid.length() > 3 ) {
            Util.LogInfo("getStorageOpenid:" + openid);
            return openid;
        }
        Util.LogInfo("getStorageOpenid not ok:" + openid);

        return "";
    }

    public static String getTimeStamp() {
        // Seconds since the epoch; only when the text grows beyond 10 digits are the leading
        // digits cut so it stays 10 long.
        String tt =  Long.toString(System.currentTimeMillis() / 1000);
        if( tt!= null && (tt.length() > 10))
        {
            tt=tt.substring(tt.length()-10);
        }
        return tt;
    }

    public static String getTradeType() {
        // A missing WeChat app switches to the NATIVE (QR code) trade type without a toast, since
        // isOpen is false.
        boolean isWxOk = checkWx(false);
        if(!isWxOk) setIsNative(true);

        String ttype = "";
        if(CommPay.getIsNative()) {
            // Returned as a query fragment, so the caller appends it directly to a URL.
            ttype = "&trade_type=NATIVE";
        }
        Util.i("getTradeType:" + ttype);
        return ttype;
    }

    public static String getTrueDeviceid(Context context) {
        try {
            Util.LogInfo("getTrueDeviceid begin.");

            String deviceID = "";
            try {
                Util.LogInfo("getTrueDeviceid.Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + ",not get");
                Util.LogInfo("getTrueDeviceid.  deviceID=" + deviceID);
                return deviceID;
            } catch ( SecurityException e ) {
            }
        }catch (Exception e) {
            return "";
        }
        Util.LogInfo("getTrueDeviceid.  deviceID error");
        return "";
    }

    public static String getUserValidDate( String openid , String pkg) {
        String url = LOGIN_HOST;
        if(IS_TEST)
            url="http://192.168.67.4:9697/mb/miz_login.jsp";
        String deviceid = getDeviceID();
        String sopenid = openid;
        // A null openid or one shorter than 5 characters is replaced by the stored openid.
        if (sopenid == null || sopenid.length() < 5) {
            sopenid = getStorageOpenid();
        }

        Util.LogInfo("commpay.getUserValidDate  deviceid:" + deviceid + "  pkg:" + pkg+ " openid:" + sopenid);
        // Builds a JavaScript-style object literal with single quotes; the server reads it as the
        // POST body.
        String toserver = "{pkg:'"+pkg+"' ,openid:'"+ sopenid +"' ,deviceid:'"+ deviceid +"'}";

        // Runs the request on the calling thread and returns the server text, or "-1" on a non-200
        // status or an I/O error.
        String r =  HttpUtils.submitPostData(url+"?Action=getValiddate", toserver);
        return  r;
    }

    public static void initCommPay(Activity c, IWXAPI api) {
        currentActivity = c;
        wxApi = api;
    }

    public static boolean isGoQr(JSONObject obj, Handler handler) {
        try {
            String codeUrl = obj.getString("desc");
            Util.i("code_url:" + codeUrl);

            if(codeUrl!=null && codeUrl.startsWith("weixin")) {
                QrActivity.InitQr( codeUrl, handler);
                Intent intent = new Intent();
                intent.setClass(currentActivity, QrActivity.class);
                currentActivity.startActivity(intent);
                return true;
            }
        }catch (Exception e1) {
            e1.printStackTrace();
            Util.e("异常："+e1.getMessage());
        }
        return false;
    }

    public static boolean isLoginOut( ){
        String o = GetData (currentActivity, loginOutKey, "");
        Util.LogInfo("isLoginOut:" + o);
        if("1".equals(o)) {
            return true;
        }
        return false;
    }

    /**
     * resJson must be object text without its closing brace, because this method appends more
     * fields and the closing brace.
     */
    public static String loginCallBack(String resJson, String openId, String pkg, String[]  loginParams) {

        if(openId!=null && openId.length() > 0) {
            SaveData(CommPay.currentActivity, CommPay.PREF_OPEN_ID, openId);
        }
        // Marks the user as logged in by writing "0", the opposite of nativeLoginout.
        SaveData (CommPay.currentActivity, CommPay.loginOutKey, "0");
        String sname = "";
        if (loginParams != null && loginParams.length > 0) {
            // Joins the parameters with underscores; for example ["a","b","c"] gives "a_b_c".
            for(int i=0; i<loginParams.length; i++) {
                sname = sname + loginParams[i];
                if(i<loginParams.length-1)
                    sname = sname + "_";
            }
        }
        String resulStr = "";
        String toserver = resJson +" ,pkg:'"+pkg+"' ,usertype:'wx' ,endfix:'"+ sname +"'}";
        resulStr = HttpUtils.submitPostData( CommPay.LOGIN_HOST+"?Action=loginback", toserver);
        // When login parameters were given, the server reply is discarded and "0" is returned.
        if(sname.length()>0) {
            resulStr = "0";
        }
        return resulStr;
    }

    public static void nativeLoginout( ){
        if(currentActivity==null) return;
        Util.LogInfo("nativeLoginout 1 ");
        SaveData (currentActivity, loginOutKey, "1");
    }

    /**
     * Also resets comm_permissions to an empty array, so checkSdkPermission then returns true
     * without checking anything.
     */
    public static void setContext(Activity ac){
        currentActivity = ac;
        CommPay.comm_permissions = new String[] {

        };
        Util.LogInfo("comm_permissions.length:"+comm_permissions.length);
    }

    public static void setDeviceVersion(D_VERSION dv) {
        DEVICE_VERSION=dv.getNumVal();
    }

    public static void setIsNative(boolean v) {
        isNative = v;
    }

    public static void setLoginBeforePay(boolean v) {
        loginBeforePay = v;
    }

    public static String setUserValidDate(String pkg, int month) {
        // url and toserver are captured by the thread below, so they are fixed before it starts.
        String url = IS_TEST ? "http://192.168.67.4:9697/mb/miz_login.jsp" : LOGIN_HOST;
        String sopenid = getStorageOpenid();
        String deviceid = getDeviceID();
        Util.LogInfo("commpay.setUserValidDate  deviceid:" + deviceid + "  pkg:" + pkg+ "  openid:" + sopenid + "  month:" + month);
        String toserver = "{pkg:'"+pkg+"' ,month:'"+ month+"' ,openid:'"+ sopenid +"' ,deviceid:'"+ deviceid +"'}";

        // Posts on a background thread and ignores the reply; the caller always gets an empty
        // string at once and no result.
        new Thread() {
            public void run() {
                HttpUtils.submitPostData(url+"?Action=setValiddate", toserver);
            };
        }.start();

        return "";
    }

    /**
     * host is joined directly to the page name, so it needs a trailing slash; LOGIN_HOST is
     * rebuilt here because it is not derived again later.
     */
    public static void setWHost(String host) {
        CommPay.WEB_HOST = host;
        CommPay.LOGIN_HOST = CommPay.WEB_HOST + "miz_login.jsp";
    }

    /**
     * Bound to the main looper, so the toasts it shows run on the UI thread whatever thread sent
     * the message.
     */
    private static Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            try {
                Util.i("gxpay.aHandler...msg.what:" + msg.what);
                switch (msg.what) {
                    // Sent by checkWx when the WeChat app is not installed.
                    case 7001:
                        Toast.makeText(currentActivity, "您设备未安装微信，不能完成本次操作！", Toast.LENGTH_LONG).show();
                        break;
                    case 6007:
                        Toast.makeText(currentActivity, "您已经是会员，不能重复支付，请返回首页刷新状态！", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e1 ) {
                Util.e("Gxpay.err:" + e1.getMessage());
            }
        }
    };
}
