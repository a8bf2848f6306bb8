// Stand-in for the UnionPay SDK's PayActivity, a billing service. It answers "not paid" at once:
// it finishes with the extra pay_result = "fail", the form ResultPaymentHandler reads. Only a
// test's own call to setPayResultForTest changes that answer. Needs a manifest entry.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static final String NOT_PAID = "fail";
    private static volatile String payResult = NOT_PAID;

    /** For tests only: the pay_result this screen answers; null restores "not paid". */
    public static void setPayResultForTest(String result) {
        payResult = result == null ? NOT_PAID : result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
