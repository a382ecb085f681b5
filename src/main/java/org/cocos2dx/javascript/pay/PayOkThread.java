/*
 * Posts the caller-set payParams to the login host's payok action on its own thread; the reply is
 * not read.
 */
package org.cocos2dx.javascript.pay;

import org.quatatro.wxpay.CommPay;
import org.quatatro.wxpay.HttpUtils;

final class PayOkThread extends Thread {

    String payParams;
    @Override
    public void run() {

            HttpUtils.submitPostData(CommPay.LOGIN_HOST + "?Action=payok", payParams);
    }
}
