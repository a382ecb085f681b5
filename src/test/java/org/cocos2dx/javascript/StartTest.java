/*
 * Checks what launch alone sets up: hosts taken from the gxpay.web_host property set by
 * AppTestBase, the NATIVE trade type, and the cc.onNotePkey script when pay_key is empty.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wordtiger.shuziGame.Constants;

import org.junit.Test;
import org.quatatro.wxpay.CommPay;

public class StartTest extends AppTestBase {

    @Test
    public void launchInitialisesPayAgainstTheConfiguredHost() {
        launch();
        assertEquals(server.host(), CommPay.WEB_HOST);
        assertEquals(server.host() + "miz_login.jsp", CommPay.LOGIN_HOST);
        assertEquals("&trade_type=NATIVE", CommPay.getTradeType());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void launchWithAKeyMissingTellsTheGame() {
        String key = Constants.pay_key;
        Constants.pay_key = "";
        try {
            launch();
            assertEquals("[cc.onNotePkey();]", scripts().toString());
        } finally {
            // pay_key is a static shared by all tests, so it is restored even when the assertion
            // fails.
            Constants.pay_key = key;
        }
    }
}
