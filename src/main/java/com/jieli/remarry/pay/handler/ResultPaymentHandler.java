/*
 * Starts a UnionPay payment with the order id, then reads the pay_result extra of the returned
 * Intent. success calls onFinish, fail or cancel calls showToast with an empty message, and any
 * other value does nothing.
 */
package com.jieli.remarry.pay.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.unionpay.UnionPayLauncher;
import com.jieli.remarry.pay.view.PayView;

/**
 * 银联支付
 */

public class ResultPaymentHandler extends PaymentHandler {

    public ResultPaymentHandler(Activity activity,PayView listener){
        super(activity,listener);
    }

    /**
     * The host must pass the activity result in. A null Intent is ignored, and matching ignores
     * case, so SUCCESS also counts.
     */
    public void handleResult(Intent data) {
        if(data != null){
            Bundle bundle = data.getExtras();
            String str = bundle.getString("pay_result");
            if(!TextUtils.isEmpty(str)){
                if(str.equalsIgnoreCase("success")){
                    listener.onFinish();
                }else if(str.equalsIgnoreCase("fail") || str.equalsIgnoreCase("cancel")){
                    // PayDialog's showToast turns this empty text into its generic failure toast.
                    listener.showToast("");
                }
            }
        }
    }

    @Override
    public void pay(PayOrder orderData) {
        //取得支付信息
        String orderId = orderData.orderId;

        UnionPayLauncher.startPay(activity,orderId , "");
    }
}
