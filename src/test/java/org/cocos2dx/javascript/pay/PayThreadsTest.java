/*
 * Runs PayQryThread and PayOkThread directly, joining each one so that the server's records and
 * the scripts are complete before they are checked. The query thread sends its order and device
 * id; with the server answering 0, it passes the game sts 0 under pkgEndFix. The ok thread sends
 * the fields written in payParams.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.Test;
import org.quatatro.wxpay.CommPay;

public class PayThreadsTest extends AppTestBase {

    @Test
    public void payQueryAnswersTheGameFromTheServer() throws Exception {
        launch();
        GxPay.pkgEndFix = "year";
        PayQryThread query = new PayQryThread();
        query.requestId = "r-1";
        query.orderId = "o-1";
        query.start();
        query.join();
        assertEquals("o-1", server.requests("payqry").get(0).get("orderid"));
        assertEquals(CommPay.getDeviceID(), server.requests("payqry").get(0).get("deviceid"));
        assertEquals("[cc.onPayBack({pkg:'year',sts:'0'});]", scripts().toString());
    }

    @Test
    public void payOkPostsItsParams() throws Exception {
        launch();
        PayOkThread ok = new PayOkThread();
        ok.payParams = "{orderid:'o-2'}";
        ok.start();
        ok.join();
        assertEquals("o-2", server.requests("payok").get(0).get("orderid"));
    }
}
