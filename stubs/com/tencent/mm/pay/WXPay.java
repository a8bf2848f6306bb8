// Stand-in for WeChat's pay SDK, a billing service. pay hands the order's pay data to WeChat's pay
// screen and answers with its result code (PAID, or anything else for not paid). It answers "not
// paid"; only a test's own call to setPayerForTest changes that: the payer it sets plays the person
// at WeChat's pay screen, gets the pay data and returns the code.
package com.tencent.mm.pay;

import android.app.Activity;

public class WXPay {

    public static final int PAID = 0;
    private static final int NOT_PAID = -1;

    /** For tests only: what the person does at WeChat's pay screen. */
    public interface Payer {
        /** Returns the result code for the pay data (PAID, or -1 failed, -2 cancelled). */
        int pay(String payData);
    }

    private static volatile Payer payer;

    public WXPay(Activity activity) {
    }

    /** For tests only: the payer whose answer pay gives; null restores "not paid". */
    public static void setPayerForTest(Payer testPayer) {
        payer = testPayer;
    }

    public int pay(String payData) {
        Payer current = payer;
        return current == null ? NOT_PAID : current.pay(payData);
    }
}
