package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.pp.sdk.WindPPUtil;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.QrActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

/** Starts the pay server's stand-in once, and launches AppActivity as the game does, pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static PayServer server;

    @Before
    public void resetApp() throws Exception {
        // The server is started once per JVM and shared by all tests. reset clears paid users,
        // dates and logged requests.
        if (server == null) server = PayServer.start();
        server.reset();
        // This must be set before launch, because pay reads the host when it initialises.
        System.setProperty("gxpay.web_host", server.host());
        // GxPay keeps the first activity it is handed in a static field; each test is a fresh start.
        Field activity = GxPay.class.getDeclaredField("activity");
        activity.setAccessible(true);
        activity.set(null, null);
        // These static flags outlive a test within the same JVM, so they are put back to their
        // defaults.
        GxPay.isInit = false;
        WindPPUtil.setIsYinsiCheckInit(false);
        CommPay.setLoginBeforePay(false);
    }

    protected static AppActivity launch() {
        // setup() runs create, start and resume, so GxPay.DoInit has already run when this
        // returns.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs the queued main-looper work, such as toasts and handler messages.
        shadowOf(getMainLooper()).idle();
    }

    /** Each script that reached the game, oldest first. */
    protected static List<String> scripts() {
        List<String> found = new ArrayList<>();
        // The bridge stub logs every script under its TAG, so the log is the list of scripts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            found.add(item.msg);
        }
        return found;
    }

    /** Delivers handler messages until a script starting with the prefix reaches the game. */
    protected static String awaitScript(String prefix) throws InterruptedException {
        // Waits up to 150 × 100 ms = 15 s, idling each round so handler messages from pay threads
        // get delivered.
        for (int i = 0; i < 150; i++) {
            idle();
            for (String script : scripts()) {
                if (script.startsWith(prefix)) return script;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Opens the QR screen that the app asked for. */
    protected static ActivityController<QrActivity> openQrScreen(AppActivity app) {
        idle();
        // getNextStartedActivity consumes the intent, so a second call gives the next intent or
        // null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(QrActivity.class, intent).setup();
    }

    protected static ViewGroup content(QrActivity qr) {
        // The content frame holds QrActivity's LinearLayout. Child 0 is the QR image and child 1
        // is the button.
        return (ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
    }
}
