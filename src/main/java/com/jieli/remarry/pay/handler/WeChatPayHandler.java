package com.jieli.remarry.pay.handler;

import android.app.Activity;

import com.jieli.remarry.R;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.view.PayView;
import com.tencent.mm.pay.WXPay;

/**
 * 微信支付: hands the order's pay data to WeChat; its "paid" goes on to the order check, anything
 * else tells the view that paying failed.
 */
public class WeChatPayHandler extends PaymentHandler {

    public WeChatPayHandler(Activity activity, PayView listener) {
        super(activity, listener);
    }

    @Override
    public void pay(PayOrder orderData) {
        int result = new WXPay(activity).pay(orderData.signData + "&sign=\"" + orderData.sign + "\"");
        if (result == WXPay.PAID) {
            listener.onFinish();
        } else {
            listener.showToast(activity.getString(R.string.pay_fail));
        }
    }
}
