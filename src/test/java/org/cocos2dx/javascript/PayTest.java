/*
 * Robolectric tests of the pay flow. DoPay is followed to the order request on the server and to
 * the QR screen, whose bitmap is decoded back with ZXing. The tests then cover pressing 支付完成,
 * leaving the screen, refusals before an order, a server that is down, the request signature, and
 * escaping in the script sent back to the game. payToQrScreen is shared by the first three tests
 * and returns the QR controller for them to act on.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wordtiger.shuziGame.Constants;

import org.cocos2dx.javascript.pay.GxPay;
import org.junit.Test;
import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.QrActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PayTest extends AppTestBase {

    /**
     * Index 1 of the plan arrays, so "year", paired with wx_pay_price[1] and wx_pay_desc[1].
     */
    private static final String PKG = Constants.wx_pay_pkg[1];

    /** DoPay up to the QR screen, checking the order it asked for and the code it shows. */
    private ActivityController<QrActivity> payToQrScreen(AppActivity app) throws Exception {
        GxPay.DoPay(app, PKG);
        Map<String, String> order = server.requests("wxprepayiii").get(0);
        assertEquals(String.valueOf(Constants.wx_pay_price[1]), order.get("totalPrice"));
        assertEquals(Constants.wx_pay_desc[1], order.get("description"));
        assertEquals("NATIVE", order.get("trade_type"));
        assertEquals("com.wordtiger.shuziGame." + PKG, order.get("pkg"));

        ActivityController<QrActivity> qr = openQrScreen(app);
        // The QR image is child 0 of the layout and the button is child 1, the order in which
        // QrActivity adds them.
        Bitmap code = ((BitmapDrawable) ((ImageView) content(qr.get()).getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String shown = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The server answers a NATIVE order with this link built from the order number, so the
        // decoded text proves the screen shows the link it received.
        assertEquals("weixin://wxpay/bizpayurl?pr=" + order.get("orderNum"), shown);
        return qr;
    }

    @Test
    public void qrPayUnpaidAnswersZeroAfterPolling() throws Exception {
        ActivityController<QrActivity> qr = payToQrScreen(launch());
        content(qr.get()).getChildAt(1).performClick();
        assertTrue(qr.get().isFinishing());
        // An unpaid press is expected to make three getstatus requests in all, one more than
        // leaving the screen does.
        assertEquals("cc.onPayBack({pkg:'" + PKG + "',sts:'0'});", awaitScript("cc.onPayBack"));
        assertEquals(3, server.requests("getstatus").size());
    }

    @Test
    public void qrPayPaidAnswersOne() throws Exception {
        ActivityController<QrActivity> qr = payToQrScreen(launch());
        // Marking the device id as paid makes getstatus and payqry answer 1, so the game receives
        // sts 1.
        server.markPaid(CommPay.getDeviceID());
        content(qr.get()).getChildAt(1).performClick();
        assertEquals("cc.onPayBack({pkg:'" + PKG + "',sts:'1'});", awaitScript("cc.onPayBack"));
    }

    @Test
    public void leavingTheQrScreenQueriesOnceWithoutRetry() throws Exception {
        ActivityController<QrActivity> qr = payToQrScreen(launch());
        // Back followed by destroy finishes the activity without the button being pressed, which
        // is the path onDestroy reports as leaving.
        qr.get().onBackPressed();
        qr.destroy();
        assertEquals("cc.onPayBack({pkg:'" + PKG + "',sts:'0'});", awaitScript("cc.onPayBack"));
        assertEquals(2, server.requests("getstatus").size());
    }

    @Test
    public void payIsRefusedBeforeAnOrderForVipOrLoggedOutUsers() {
        AppActivity app = launch();
        // A user who has already paid is refused with a toast; then, with login required before
        // pay and no login, the other toast is shown; neither case reaches wxprepayiii.
        server.markPaid(CommPay.getDeviceID());
        GxPay.DoPay(app, PKG);
        idle();
        assertEquals("您已经是会员，不能重复支付，请返回首页刷新状态！", ShadowToast.getTextOfLatestToast());

        CommPay.setLoginBeforePay(true);
        GxPay.DoPay(app, PKG);
        idle();
        assertEquals(CommPay.TIPS_loginBeforePay, ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("wxprepayiii").isEmpty());
    }

    @Test
    public void payWithTheServerDownEndsUnpaid() {
        // No server listens on port 1 of loopback, so the order request fails; the test expects no
        // QR screen and no script to the game.
        System.setProperty("gxpay.web_host", "http://127.0.0.1:1/mkapi/");
        AppActivity app = launch();
        GxPay.DoPay(app, PKG);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void signIsTheUpperCaseMd5OfSortedNonEmptyParams() throws Exception {
        SortedMap<String, Object> params = new TreeMap<>();
        params.put("partnerid", "1900000109");
        params.put("appid", "wxd930ea5d5a258f4f");
        // The empty noncestr and the sign entry are left out of the signed text, and keys come in
        // TreeMap order, so appid comes before partnerid.
        params.put("noncestr", "");
        params.put("sign", "old");
        String plain = "appid=wxd930ea5d5a258f4f&partnerid=1900000109&key=" + Constants.pay_key;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
        // %032X keeps the leading zeros of the 128-bit digest and writes it in upper-case hex.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), GxPay.createSign(params));
    }

    @Test
    public void payBackEscapesThePackageName() {
        launch();
        GxPay.pkgEndFix = "it's\n\"x\"";
        GxPay.DoPayBackJs("0");
        // The quote, newline and double quotes in the package name come out backslash-escaped
        // inside the single-quoted script string.
        assertEquals("[cc.onPayBack({pkg:'it\\'s\\n\\\"x\\\"',sts:'0'});]", scripts().toString());
    }
}
