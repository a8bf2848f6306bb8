// Stand-in for the Alipay SDK's PayTask, a billing service. payV2 answers "not paid": a result map
// whose resultStatus is "4000" (payment failed). Only a test's own call to setResultStatusForTest
// changes the status it answers.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String NOT_PAID = "4000";
    private static volatile String resultStatus = NOT_PAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that payV2 answers; null restores "not paid". */
    public static void setResultStatusForTest(String status) {
        resultStatus = status == null ? NOT_PAID : status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
