/*
 * Posts a payment query to the login host on its own thread, using requestId and orderId (both
 * must be set before start) plus the device id. The outcome goes to script through
 * GxPay.DoPayBackJs.
 */
package org.cocos2dx.javascript.pay;

import com.pp.sdk.PPLogUtil;

import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.HttpUtils;

final class PayQryThread extends Thread {

        String requestId;
        String orderId;
        @Override
        public void run() {

            try {
                String deviceId = CommPay.getDeviceID();
                // e.g. requestId r1 and orderId o9 give { requestid:'r1' ,deviceid:'<id>'
                // ,orderid:'o9'}.
                String payParams = "{ requestid:'" + requestId + "'";
                payParams += " ,deviceid:'" + deviceId + "'";
                payParams += " ,orderid:'" + orderId + "'";
                payParams += "}";

                PPLogUtil.i("game pay: DoPayQry=" + payParams);

                String reply = HttpUtils.submitPostData(CommPay.LOGIN_HOST + "?Action=payqry", payParams);
                // Only an exact reply of "1" reports "1"; any other reply, including null, reports
                // "0", and an exception reports nothing.
                if ("1".equals(reply)) {
                    GxPay.DoPayBackJs("1");
                    return;
                }
                GxPay.DoPayBackJs("0");
            } catch (Exception ex) {
                PPLogUtil.e("Gxpay.err:" + ex.getMessage());
            }
        }
    }
