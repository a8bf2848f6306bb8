/*
 * Base for each payment channel: it holds the activity and the PayView that receives results, and
 * each subclass implements pay to start its own flow.
 */
package com.jieli.remarry.pay.handler;

import android.app.Activity;

import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.view.PayView;

/**
 * 各支付基础类
 */

public abstract class PaymentHandler {

    protected Activity activity;

    protected int productId;

    protected PayView listener;

    public PaymentHandler(Activity activity, PayView listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public abstract void pay(PayOrder orderData);

}
