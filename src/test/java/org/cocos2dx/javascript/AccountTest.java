/*
 * Robolectric tests of the account side of GxPay and CommPay, run against the local pay server
 * from AppTestBase. They cover login and share without WeChat, membership status, login records
 * and logout, per-user valid dates, the agreement resume path and device id caching. Each test
 * launches AppActivity fresh, drives the static pay API, then checks the latest toast, the scripts
 * sent to the game and the requests the server recorded.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import org.cocos2dx.javascript.pay.GxPay;
import org.junit.Test;
import org.quatatro.wxpay.AgreeActivity;
import org.quatatro.wxpay.CommPay;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;

public class AccountTest extends AppTestBase {

    /**
     * Toast text the tests expect whenever login or share needs WeChat, which is not installed on
     * the test device.
     */
    private static final String NO_WX = "您设备未安装微信，不能完成本次操作！";

    @Test
    public void loginWithoutWechatShowsTheToast() {
        GxPay.DoLogin(launch());
        // Idling the main looper runs any posted work, such as the toast, before the shadow is
        // read.
        idle();
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareInitialisesPastThePrivacyCheck() {
        // With the privacy check set up and not accepted, isReceiveYinsi is false, so the test
        // expects launch to leave GxPay uninitialised until DoShare initialises it.
        WindPPUtil.setIsYinsiCheckInit(true);
        launch();
        assertFalse(GxPay.isInit);
        GxPay.DoShare();
        idle();
        assertTrue(GxPay.isInit);
        assertEquals(NO_WX, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userStatusAsksTheServerForThisUser() {
        AppActivity app = launch();
        CommPay.SaveData(app, CommPay.PREF_OPEN_ID, "oUser123");
        // Status comes back as "pkg,flag": here the flag is 0, because the server counts no user
        // as paid until markPaid.
        assertEquals("year,0", GxPay.getUserStatus("year"));
        Map<String, String> asked = server.requests("getstatus").get(0);
        // The package sent is the plan suffix appended to the app's package name, and openId is
        // the one saved under PREF_OPEN_ID.
        assertEquals("com.wordtiger.shuziGame.year", asked.get("pkg"));
        assertEquals(CommPay.getDeviceID(), asked.get("deviceid"));
        assertEquals("oUser123", asked.get("openId"));
        server.markPaid("oUser123");
        assertEquals("year,1", GxPay.getUserStatus("year"));
    }

    @Test
    public void loginRecordAndLogout() {
        launch();
        // The test starts logged out, so the callback below is what clears the logout flag.
        CommPay.nativeLoginout();
        assertEquals("1", CommPay.loginCallBack("{openid:'oUser123'", "oUser123", "year", null));
        assertEquals("oUser123", CommPay.getStorageOpenid());
        assertFalse(CommPay.isLoginOut());
        assertEquals("year", server.requests("loginback").get(0).get("pkg"));
        // The test expects loginCallBack to give "1" with no extra suffixes and "0" with them; the
        // suffixes reach the server joined by "_", so {"a","b"} becomes endfix "a_b".
        assertEquals("0", CommPay.loginCallBack("{openid:'oUser123'", "oUser123", "year", new String[] {"a", "b"}));
        assertEquals("a_b", server.requests("loginback").get(1).get("endfix"));
        CommPay.nativeLoginout();
        assertTrue(CommPay.isLoginOut());
    }

    @Test
    public void membershipDateIsKeptPerUserAndPackage() throws Exception {
        AppActivity app = launch();
        CommPay.SaveData(app, CommPay.PREF_OPEN_ID, "oUser123");
        CommPay.setUserValidDate("year", 3);
        // The request is sent asynchronously, so the loop polls up to 50 times at 100 ms, 5 s in
        // all, until the server records it.
        for (int i = 0; i < 50 && server.requests("setValiddate").isEmpty(); i++) Thread.sleep(100);
        assertEquals(LocalDate.now().plusMonths(3).toString(), CommPay.getUserValidDate("oUser123", "year"));
        // Dates are kept per user and package, so "month" has none and the server answers empty.
        assertEquals("", CommPay.getUserValidDate("oUser123", "month"));
    }

    @Test
    public void agreementResumeGoesOnOrTellsTheGame() throws Exception {
        AppActivity app = launch();
        // With OPER_TYPE still OP_NULL nothing is pending, so there is nothing to resume.
        assertFalse(GxPay.checkPremissionBack());

        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        // Without the agreement accepted, each pending operation is answered to the game instead:
        // sts 0 for a pay, 0 for a login.
        assertEquals("[cc.onPayBack({pkg:'" + GxPay.pkgEndFix + "',sts:'0'});, cc.onUserBack(0);]", scripts().toString());

        // Once the agreement is saved as "1", the pending pay goes on to place an order; the loop
        // waits up to 5 s for the next activity to start.
        XieYiActivity.saveYH_Xieyi(app, "1");
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) Thread.sleep(100);
        assertEquals(1, server.requests("wxprepayiii").size());
    }

    @Test
    public void deviceIdVersions() throws Exception {
        AppActivity app = launch();
        // deviceIdCache is private and static, so reflection clears it to make each getDeviceID
        // call work the id out again.
        Field cache = CommPay.class.getDeclaredField("deviceIdCache");
        cache.setAccessible(true);
        cache.set(null, "");
        String id = CommPay.getDeviceID();
        assertEquals(id, CommPay.GetData(app, CommPay.PREE_DEVICE_ID, ""));
        cache.set(null, "");
        CommPay.SaveData(app, CommPay.PREE_DEVICE_ID, "kept-id");
        // A saved id takes precedence over a newly built one.
        assertEquals("kept-id", CommPay.getDeviceID());
        cache.set(null, "");

        CommPay.setDeviceVersion(CommPay.D_VERSION.DV_ZERO);
        // DV_ZERO is expected to give exactly 13 digits, and DV_SERIAL at most 21 characters that
        // start with the zero-version id.
        assertTrue(CommPay.getDeviceID().matches("\\d{13}"));
        CommPay.setDeviceVersion(CommPay.D_VERSION.DV_SERIAL);
        assertTrue(CommPay.getDeviceID().length() <= 21);
        assertTrue(CommPay.getDeviceID().startsWith(CommPay.getDeviceID_Zero()));
    }
}
