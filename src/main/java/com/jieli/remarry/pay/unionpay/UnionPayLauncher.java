/*
 * Opens the UnionPay payment screen through UPPayAssistEx, passing tn and env through unchanged
 * with two null arguments.
 */
package com.jieli.remarry.pay.unionpay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UnionPayLauncher {
    public static void startPay(Activity activity, String tn, String env) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, env);
    }
}
