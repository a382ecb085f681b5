/*
 * Bridges the Cocos script layer to WeChat login and payment. Entry points such as DoInit, DoLogin
 * and DoPay run the SDK setup, a server membership check and the prepay request, and results
 * return to script through cc.onUserBack and cc.onPayBack, which are evaluated on the GL thread.
 * All state is static and shared: DoInit sets activity, wxApi and isInit, and the login, pay and
 * share paths call DoInit first. A main-looper Handler receives numeric codes, posted here or by
 * code it is handed to (CommPay.isGoQr), and uses them to open agreement screens, show toasts or
 * run the QR polling loop that qrPayTimes bounds. Payment requests are signed locally with an MD5
 * of the sorted parameters plus the configured pay key.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wordtiger.shuziGame.Constants;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.quatatro.wxpay.AgreeActivity;
import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.Util;
import org.json.JSONObject;

public class GxPay {

    /**
     * Set once DoInit gets past the privacy check and registers with WeChat; later DoInit calls
     * then skip registration.
     */
    public static  boolean isInit = false;
    /**
     * Context for every UI and GL-thread call here. DoInit stores it only while it is still null,
     * so the first non-null activity passed in is kept.
     */
    private static  AppActivity activity;
    public static  int loginResult = -1;

    /**
     * Created in DoInit only after privacy consent; login and pay send their requests through it.
     */
    private static  IWXAPI wxApi = null;
    public static  String playerInfo = "";
    /**
     * Bound to the main looper, so activity starts and toasts posted from worker threads (DoPay,
     * the polling thread) run on the UI thread. An exception in any case is logged and dropped.
     */
    private static  Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public  void handleMessage(Message msg) {
            try {

                PPLogUtil.i("gxpay.aHandler...msg.what:" + msg.what);
                switch (msg.what) {
                    case 1000: {
                        activity.startActivity(new Intent(activity, PrivActivity.class));
                        break;
                    }
                    case 1002: {
                        activity.startActivity(new Intent(activity, XieYiActivity.class));
                        break;
                    }
                    case 2000: {


                        // Case 2000: when AgreeActivity reports the agreement accepted, the
                        // consent is saved and registered before the pending login or pay is
                        // resumed.
                        if (AgreeActivity.isReceiveXieYi == true) {
                            XieYiActivity.saveYH_Xieyi(activity, "1");
                            PrivUtil.receiveXieyi(activity);
                        }
                        checkPremissionBack();
                        break;

                    }
                    case CommPay.MSG_loginBeforePay: {

                        CommPay.ShowLogingMsg();
                        break;
                    }
                    // Starts QR polling with a budget of two status checks; see
                    // processQrPayResult.
                    case 6001: {

                        qrPayTimes = 2;
                        processQrPayResult(true);
                        break;
                    }
                    // Checks status once and reports the outcome without retrying.
                    case 6002: {

                        processQrPayResult(false);
                        break;
                    }
                    // Follow-up poll posted by processQrPayResult after its 4 s wait; qrPayTimes
                    // is not reset here, so the countdown continues.
                    case 6003: {

                        processQrPayResult(true);
                        break;
                    }

                    // Toasts must be shown on a looper thread, which is why 6006 and 6007 are
                    // posted here rather than shown by the caller.
                    case 6006: {

                        Toast.makeText(activity,
                                "学习平板暂不支持登录,如有其他疑问，请首页右下角联系客服！", Toast.LENGTH_LONG)
                                .show();

                        break;
                    }
                    case 6007: {

                        Toast.makeText(activity,
                                "您已经是会员，不能重复支付，请返回首页刷新状态！", Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                }
            } catch (Exception e) {
                PPLogUtil.e("Gxpay.err:" + e.getMessage());
            }
        }
    };
    public static  int getIsHw() {
        return 0;
    }

    /**
     * Returns "1" whatever order is passed.
     */
    public static  String vipUserCheck(String order) {
        return "1";
    }

    /**
     * Clears the privacy-check init flag, re-runs DoInit, and stops if CommPay.checkWx(true)
     * reports WeChat unusable; nothing further is sent from here.
     */
    public static  void DoShare() {
        PPLogUtil.i("doShare...");
        try {
            WindPPUtil.setIsYinsiCheckInit(false);
            DoInit(activity);
            boolean isSend = CommPay.checkWx(true);
            if (isSend == false) {

                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static  void DoInit(AppActivity context) {
        try {
            PPLogUtil.i("gxPay.DoInit");
            Util.isLogDebug = PPLogUtil.isIsdebug();

            // WEB_HOST comes from the gxpay.web_host system property when it is set, otherwise
            // from the built-in default; it prefixes every status and prepay URL.
            CommPay.setWHost(System.getProperty("gxpay.web_host", "http://203.0.113.1/mkapi/"));


            // Only the first non-null context is stored, so later calls with another context leave
            // both activity and CommPay's context unchanged.
            if (activity == null) {
                activity = context;
                CommPay.setContext(activity);
                XieYiActivity.getYH_XY_sts(activity);
            }

            PrivActivity.PRIV_SDK_TYPE = "WX";
            CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);

            // Runs before the consent check and needs activity already set, because it may post to
            // the GL thread.
            checkFacParams();

            // Without privacy consent DoInit stops here, leaving isInit false and wxApi unset, so
            // a later call tries registration again.
            if (!WindPPUtil.isReceiveYinsi()) {

                PPLogUtil.i("GxPay.DoInit return .isReceiveYinsi false");
                return;
            }

            if (isInit == true) return;

            isInit = true;
// 通过WXAPIFactory工厂，获取IWXAPI的实例

            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
// 将应用的appId注册到微信
            wxApi.registerApp("YOUR_WX_APP_ID");
            //将本次登入的application context传入，以后可以方便获取

            CommPay.initCommPay(activity, wxApi);
            PPLogUtil.i("GxPay.DoInit .init over>>");

        } catch (Exception ex) {
            PPLogUtil.e("Gxpay.err:" + ex.getMessage());
        }
    }

    public static  void DoUserBackJs(String sts) {
        try {
            // sts is inserted as it is, e.g. sts "0" gives cc.onUserBack(0);, which is then
            // evaluated on the GL thread where the Cocos script engine runs.
            String jsCallStr = String.format("cc.onUserBack(" + sts + ");");

            PPLogUtil.i("gxpay.DoUserBackJs..jsCallStr:" + jsCallStr);
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        } catch (Exception ex) {
            PPLogUtil.e("Gxpay.err:" + ex.getMessage());
        }
    }

    public static  void DoLogin(AppActivity context) {

        try {
            // isOperAllowed returns true for every operation, so the login request is always sent
            // from here.
            boolean isOper = isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal());
            if (isOper) {

                sendWxLogin(context);
            }
        } catch (Exception ex) {
            PPLogUtil.e("Gxpay.err:" + ex.getMessage());
        }
    }

    private static  void sendWxLogin(AppActivity context) {
        try {
            // Re-runs DoInit with the stored activity rather than the argument, then asks WeChat
            // for an auth code with the listed scopes; the reply is not handled in this method.
            DoInit(activity);

            boolean isSend = CommPay.checkWx(true);
            if (isSend == false) return;

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            wxApi.sendReq(req);
        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:" + e.getMessage());
        }
    }


    public static  void DoPay(AppActivity context, String pkgEndFix) {
        // Steps run in this order: optional login gate, membership check, remembering pkgEndFix,
        // then the prepay request. getUserStatus makes a network call, and checkPremissionBack
        // starts this method on a new thread.
        try {
            if (CommPay.getLoginBeforePay() == true) {

                String openid = CommPay.getStorageOpenid();
                PPLogUtil.i("getLoginBeforePay: " + " openid == " + openid);
                // An openid shorter than 5 characters counts as not logged in; the handler then
                // shows the login prompt on the UI thread and no payment starts.
                if (CommPay.isLoginOut() || openid == null || openid.length() < 5) {

                    Message msg = handler.obtainMessage();
                    msg.what = CommPay.MSG_loginBeforePay;
                    msg.sendToTarget();

                    PPLogUtil.i("getLoginBeforePay: " + " showTips ");
                    return;
                }
            }


            // Uses the argument, not the stored pkgEndFix, so DoPay(activity, "") checks the bare
            // package name.
            String ret = getUserStatus(pkgEndFix);

            PPLogUtil.i("processQrResult.getUserStatus:" + ret);
            // Already a member: the 6007 toast is shown and the method stops, so no second payment
            // is made.
            if (ret.endsWith(",1")) {
                Message msg = handler.obtainMessage();
                msg.what = 6007;
                msg.sendToTarget();
                PPLogUtil.i("aready vip ");
                return;
            }

            // An empty suffix keeps the previous value, so the pay resumed from
            // checkPremissionBack reuses the last product.
            if (pkgEndFix != null && pkgEndFix.length() > 0) {
                GxPay.pkgEndFix = pkgEndFix;
            }


            boolean isOper = isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal());
            if (isOper) {
                requestWxPay(context, pkgEndFix);

            }
        } catch (Exception ex) {
            PPLogUtil.e("Gxpay.err:" + ex.getMessage());
        }
    }

    /**
     * Product suffix of the current purchase; it is appended to the package name in requests and
     * echoed back to script in cc.onPayBack.
     */
    public static  String pkgEndFix = "";

    public static  void DoPayBackJs(String sts) {
        try {
            // e.g. pkgEndFix "m1" and sts "1" give cc.onPayBack({pkg:'m1',sts:'1'}); escaping
            // keeps each value inside its single-quoted literal.
            String paramStr = "{pkg:'" + escapeJsString(pkgEndFix) + "',sts:'" + escapeJsString(sts) + "'}";
            String jsCallStr = String.format("cc.onPayBack(%s);", paramStr);

            PPLogUtil.i("gxpay.DoPayBackJs..jsCallStr:" + jsCallStr);
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        } catch (Exception ex) {
            PPLogUtil.e("Gxpay.err:" + ex.getMessage());
        }
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static  void processQrPayResult(final boolean isqry) {

        // Checks membership on a new thread. A success reports "1". With isqry false, a failure
        // reports "0" at once. Otherwise each failure uses one unit of qrPayTimes and, while units
        // remain, waits 4 s and posts 6003. Starting from 6001 with 2 units: fail, 1 left, wait,
        // retry; fail, 0 left, report "0".
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 执行后台操作
                    try {
                        PPLogUtil.i("processQrResult.times:" + qrPayTimes);
                        String ret = getUserStatus(pkgEndFix);
                        PPLogUtil.i("processQrResult.getUserStatus:" + ret);
                        if (ret.endsWith(",1")) {
                            PPLogUtil.i("processQrResult.get status ok");

                            DoPayBackJs("1");
                            return;
                        }

                        if (isqry == false) {

                            DoPayBackJs("0");
                            return;
                        }

                        qrPayTimes--;
                        if (qrPayTimes == 0) {
                            PPLogUtil.i("processQrResult.get status failed");
                            DoPayBackJs("0");
                        } else {

                            // The wait happens on this worker thread, away from the UI thread; the
                            // retry is posted to the handler, which starts a new thread for the
                            // next check.
                            Thread.sleep(4 * 1000);

                            Message msg = handler.obtainMessage();
                            msg.what = 6003;
                            msg.sendToTarget();
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remaining status checks in the QR polling loop; 6001 sets it to 2 and each failed check in
     * processQrPayResult takes one.
     */
    private static  int qrPayTimes = 0;

    /**
     * Requests a prepay order from the server. Unless CommPay.isGoQr takes over, it then fills and
     * signs a WeChat PayReq and sends it.
     */
    private static  void requestWxPay(AppActivity context, String pkgEndFix) {

        DoInit(activity);

        if (pkgEndFix != null && pkgEndFix.length() > 0) {
            GxPay.pkgEndFix = pkgEndFix;
        }

        // Selects the product row. The same index reads both the description and the price, so
        // those Constants arrays must line up with wx_pay_pkg.
        int pos = getPayIndex(GxPay.pkgEndFix);
        PPLogUtil.i("DoPay" + " pay begin.......");
        String wx_decs = Constants.wx_pay_desc[pos];
        try {
            // If URL encoding fails, the raw description set just above is used.
            wx_decs = URLEncoder.encode(Constants.wx_pay_desc[pos], "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // orderNum is the device id plus the current epoch second, e.g. device id abc at second
        // 12345 gives abc-12345.
        String url = CommPay.WEB_HOST + "wx_do.jsp?Action=wxprepayiii&totalPrice=" + Constants.wx_pay_price[pos]
                + CommPay.getTradeType() + "&orderNum=" + CommPay.getDeviceID() + "-" + System.currentTimeMillis() / 1000
                + "&description=" + wx_decs
                + "&partnerid=YOUR_PARTNER_ID" +
                "&pkg=" + getPackage() + "." + GxPay.pkgEndFix + "&comp=" + Constants.comp_name + "&appid=YOUR_WX_APP_ID";

        PPLogUtil.i("pre pay url:" + url);
        PPLogUtil.i("DoPay " + " 获取订单中...");
        try {

            byte[] bys = Util.httpGet(url);
            if (bys != null && bys.length > 0) {
                String entity = new String(bys);

                // A single leading ':' in the reply is dropped before JSON parsing.
                if (entity.startsWith(":")) {
                    entity = entity.substring(1);
                }


                PPLogUtil.i("get server pay params=" + entity);
                JSONObject json = new JSONObject(entity);

                PPLogUtil.i("get server pay json=" + json);

                PPLogUtil.i("get server pay stateCode=" + json.getString("stateCode"));
                PPLogUtil.i("get json.has(\"stateCode\")=" + json.has("stateCode"));
                if (json.has("stateCode")) {

                    // isGoQr is given the handler; when it returns true this path stops without
                    // sending an app payment request.
                    if (CommPay.isGoQr(json, handler) == true) {
                        return;
                    }

                    PayReq payReq = new PayReq();

                    JSONObject wxdata = json.getJSONObject("data");

                    payReq.appId = wxdata.getString("appId");

                    payReq.partnerId = wxdata.getString("partnerId");//微信支付分配的商户号
                    payReq.prepayId = wxdata.getString("prepayId");//微信返回的支付交易会话ID
                    payReq.nonceStr = wxdata.getString("nonceStr");//随机字符串
                    // The timestamp is made on the device rather than read from the server reply,
                    // and it is one of the signed fields.
                    payReq.timeStamp = "" + System.currentTimeMillis() / 1000;//时间戳
                    payReq.packageValue = wxdata.getString("packageValue");

                    //支付参数计算
                    SortedMap<String, Object> parameters = new TreeMap<String, Object>();
                    parameters.put("appid", payReq.appId);
                    parameters.put("partnerid", payReq.partnerId);
                    parameters.put("prepayid", payReq.prepayId);
                    parameters.put("package", payReq.packageValue);
                    parameters.put("noncestr", payReq.nonceStr);
                    parameters.put("timestamp", payReq.timeStamp);

                    // Signing comes after every field is set, so the signature covers the values
                    // actually sent.
                    String sign = createSign(parameters);
                    PPLogUtil.i("DoPay " + " request.sign=" + payReq.sign);
                    payReq.sign = sign;//商家根据文档填写的数据和签名

                    PPLogUtil.i("DoPay " + " req.checkArgs():" + payReq.checkArgs());

                    PPLogUtil.i("DoPay " + " 正常调起支付...");
                    wxApi.sendReq(payReq);
                } else {

                    PPLogUtil.i("DoPay " + " 返回错误...");

                    PPLogUtil.d("PAY_GET", "返回错误" + json.getString("desc"));
                }
            } else {
                PPLogUtil.d("PAY_GET", "服务器请求错误");
            }

        } catch (Exception e) {
            e.printStackTrace();
            PPLogUtil.e("PAY_GET", "异常：" + e.getMessage());
        }

    }


    /**
     * Resumes the operation recorded in AgreeActivity.OPER_TYPE after the agreement step.
     * OPER_TYPE is reset to OP_NULL before acting, so a repeated 2000 message does not run the
     * operation again. Returns true only when a pay or login was pending.
     */
    public static  boolean checkPremissionBack() {
        try {


            PPLogUtil.i("gxpay.checkPremissionBack...................AgreeActivity.OPER_TYPE:" + AgreeActivity.OPER_TYPE);
            if (AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal() == AgreeActivity.OPER_TYPE) {

                AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
                final boolean isPremission = hasPermission();


                if (isPremission) {
                    // DoPay is started on a new thread rather than on the handler's main-looper
                    // thread, with an empty suffix so the last pkgEndFix is reused.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DoPay(activity, "");
                        }
                    }).start();
                } else {
                    // Without SDK permission and an accepted agreement, script is told the pay
                    // failed.
                    DoPayBackJs("0");
                }
                return true;
            }

            if (AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal() == AgreeActivity.OPER_TYPE) {

                AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
                final boolean isPremission = hasPermission();

                if (isPremission) {
                    DoLogin(activity);


                } else {
                    DoUserBackJs("0");
                }
                return true;
            }
        } catch (Exception ex) {
            PPLogUtil.e("Gxpay.err:" + ex.getMessage());
        }
        return false;
    }

    /*
 * 创建签名MD5
 *
 * @param signParams
 * @return
 */
    public static  String createSign(SortedMap<String, Object> signParams) {
        // Joins non-empty entries as k=v& in key order, skipping sign and key, appends
        // key=<pay_key>, and returns the upper-case MD5 hex. For example, {a=1,b=,c=3} hashes
        // a=1&c=3&key=<pay_key>.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : signParams.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + Constants.pay_key);
        String ret = getMessageDigest(sb.toString()).toUpperCase();
        return ret;

    }

    public static final String getMessageDigest(String buffer) {
        // Hex-encodes the MD5 of the string's bytes, using the platform default charset, as 32
        // lower-case chars; returns null if MD5 is unavailable.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer.getBytes());
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Lifts a signed byte into 0..255, e.g. -1 becomes 255, which writes ff; x/16 and
                // x%16 pick the high and low hex digits.
                int x = byte0;
                if (byte0 < 0) {
                    x = byte0 + 256;
                }
                str[k++] = hexDigits[x / 16];
                str[k++] = hexDigits[x % 16];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static  int getPayIndex(String order) {
        // Index of order in Constants.wx_pay_pkg, or 0 when there is no match; a null order throws
        // inside the try and also yields 0.
        try {
            for (int i = 0; i < Constants.wx_pay_pkg.length; i++) {
                if (order.equals(Constants.wx_pay_pkg[i])) {
                    return i;
                }
            }

            return 0;
        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:" + e.getMessage());
        }
        return 0;
    }



    public static  String getPackage() {
        // Returns WindPPUtil.pkgname. When it is empty, it is first refreshed through WindPPUtil
        // with the activity; if that fails, the empty or null value is returned.
        String pkgname = WindPPUtil.pkgname;

        try {
            if (pkgname == null || pkgname.length() < 1) {

                WindPPUtil.getUMengName(activity);
                pkgname = WindPPUtil.pkgname;
            }
        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:" + e.getMessage());
        }
        return pkgname;
    }



    public static  String getUserStatus(String order) {
        // Asks the server whether this device and openid own pkg (the package name, plus "." and
        // order when order is non-empty). Returns order plus ",1" only for a reply of exactly "1",
        // e.g. order "m1" gives "m1,1". No SDK permission, an empty reply, any other text or an
        // exception give ",0".
        try {
            if (CommPay.checkSdkPermission() == false) {

                PPLogUtil.i(" GxPay.getUserStatus" + ".CommPay.checkSdkPermission()=false");
                return order + ",0";
            }

            String deviceid = CommPay.getDeviceID();

            String packagename = getPackage();

            String openid = CommPay.getStorageOpenid();

            if (order != null && order.length() > 0) {
                packagename = packagename + "." + order;
            }

            String url = CommPay.WEB_HOST + "miz_login.jsp?Action=getstatus&pkg=" + packagename
                    + "&deviceid=" + deviceid + "&openId=" + openid + "&deviceidnew=";
            PPLogUtil.i(" GxPay.getUserStatus" + ".url=", url);
            byte[] bys = Util.httpGet(url);

            if (bys != null && bys.length > 0) {
                String ret_str = new String(bys);

                PPLogUtil.i(" GxPay.getUserStatus" + ".ret=" + ret_str);

                if ("1".equals(ret_str)) {

                    return order + ",1";
                }
            }
        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:" + e.getMessage());
        }

        return order + ",0";
    }

    // 所有操作均直接放行
    private static  boolean isOperAllowed(int oper) {
        return true;
    }

    private static  boolean hasPermission() {
        // True only when CommPay grants SDK permission and XieYiActivity.receiveXieYi is set; an
        // exception gives false.
        try {
            if (CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi) {
                return true;
            }
        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:" + e.getMessage());
        }
        return false;
    }
    /**
     * When Constants.APP_secret or pay_key is one character or shorter, calls cc.onNotePkey() in
     * script on the GL thread; otherwise it only logs.
     */
    private static void checkFacParams()
    {
        try {

            if(Constants.APP_secret.length()>1 && Constants.pay_key.length()>1)

            {     PPLogUtil.i("GxPay.checkFacParm" + " length >1 break;");
                return;}

            String jsCallStr = "cc.onNotePkey();";
            PPLogUtil.i("gxpay.checkFacParm..jsCallStr:" + jsCallStr);
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        } catch (Exception ex) {
            PPLogUtil.e("Gxpay checkFacParm.err:" + ex.getMessage());
    }
    }
}
