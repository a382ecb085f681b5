/*
 * Holds static state shared with the pay code for the agreement step: whether it was accepted, and
 * which operation (none, login or pay) is waiting on it.
 */
package org.quatatro.wxpay;

import android.app.Activity;

public class AgreeActivity extends Activity {

    public static boolean isReceiveXieYi = false;
    /**
     * Stores the enum's number rather than the enum, so callers set and compare ints; 0 means
     * nothing is pending.
     */
    public static int OPER_TYPE = ENUM_OPER_TYPE.OP_NULL.getNumVal();

    public static enum ENUM_OPER_TYPE {
        OP_NULL(0),
        OP_LOGIN(1),
        OP_PAY(2),

        ;

        private int numVal;

        ENUM_OPER_TYPE(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }
    }
}
