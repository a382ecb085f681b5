package org.cocos2dx.javascript;

import com.wordtiger.shuziGame.Constants;

import org.cocos2dx.javascript.pay.GxPay;
import org.junit.Test;
import org.quatatro.wxpay.QrActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (not part of the test run): launches AppActivity against the pay server's
 * stand-in and plays the game scripts' part once, a VIP pay for the package given as -Dpkg=...
 */
public class StartGame extends AppTestBase {

    @Test
    public void start() throws Exception {
        AppActivity app = launch();
        // -Dpkg picks the package; without it, wx_pay_pkg[0] (month) is used.
        String pkg = System.getProperty("pkg", Constants.wx_pay_pkg[0]);
        System.out.println("game: GxPay.DoPay(activity, '" + pkg + "')");
        GxPay.DoPay(app, pkg);
        System.out.println("pay request: " + server.requests("wxprepayiii"));
        ActivityController<QrActivity> qr = openQrScreen(app);
        System.out.println("QR screen: " + qr.get().getClass().getSimpleName() + ", pressing 支付完成");
        // Child 1 is the 支付完成 button. Pressing it leads to cc.onPayBack for the game.
        content(qr.get()).getChildAt(1).performClick();
        // Waits up to 15 s. An unpaid user ends with sts 0.
        awaitScript("cc.onPayBack");
        for (String script : scripts()) System.out.println("script to the game: " + script);
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
    }
}
