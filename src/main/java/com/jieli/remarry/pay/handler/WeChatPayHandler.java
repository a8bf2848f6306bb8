package com.jieli.remarry.pay.handler;

import android.app.Activity;

import com.jieli.remarry.R;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.view.PayView;

/**
 * 微信支付。This build has no WeChat SDK to hand the order to, so the order stays unpaid and the
 * view is told that paying failed.
 */
public class WeChatPayHandler extends PaymentHandler {

    public WeChatPayHandler(Activity activity, PayView listener) {
        super(activity, listener);
    }

    @Override
    public void pay(PayOrder orderData) {
        listener.showToast(activity.getString(R.string.pay_fail));
    }
}
