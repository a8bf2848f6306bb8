// Stand-in for the Alipay SDK's PayTask, a billing service. payV2 answers "not paid": a result map
// whose resultStatus is "4000" (payment failed). Only a test's own call to setPayerForTest changes
// that: the payer it sets plays the person at the provider's pay screen, gets the order info and
// returns the resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** For tests only: what the person does at the provider's pay screen. */
    public interface Payer {
        /** Returns the resultStatus for the order info ("9000" paid, "4000" failed). */
        String pay(String orderInfo);
    }

    private static final String NOT_PAID = "4000";
    private static volatile Payer payer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the payer whose answer payV2 gives; null restores "not paid". */
    public static void setPayerForTest(Payer testPayer) {
        payer = testPayer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Payer current = payer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", current == null ? NOT_PAID : current.pay(orderInfo));
        return result;
    }
}
