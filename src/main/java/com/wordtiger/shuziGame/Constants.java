/*
 * Membership plans are kept as three parallel arrays that share one index, so index 1 pairs
 * "year", 6800 and 年度会员; the other strings are mutable statics.
 */
package com.wordtiger.shuziGame;

public class Constants {

    // 会员套餐：包名后缀、价格（分）、描述，顺序一一对应
    public static final String[] wx_pay_pkg = {"month", "year", "forever"};
    public static final int[] wx_pay_price = {1800, 6800, 9800};
    public static final String[] wx_pay_desc = {"月度会员", "年度会员", "永久会员"};

    public static String comp_name = "YOUR_COMP_NAME";
    public static String APP_secret = "YOUR_APP_SECRET";
    public static String pay_key = "YOUR_PAY_KEY";
}
