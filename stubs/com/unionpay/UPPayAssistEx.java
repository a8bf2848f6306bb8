// Stand-in for the UnionPay SDK's UPPayAssistEx: starts the pay screen for a result, carrying the
// trade number (tn) and environment (mode) as extras. The pay screen is the billing stand-in
// com.unionpay.uppay.PayActivity.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                    String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
