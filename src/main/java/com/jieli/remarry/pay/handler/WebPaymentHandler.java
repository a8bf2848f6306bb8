/*
 * Opens PayWebActivity with the order's htmlText as the url extra plus productId. No result is
 * reported to the listener from here.
 */
package com.jieli.remarry.pay.handler;

import android.app.Activity;
import android.content.Intent;

import com.jieli.remarry.pay.PayWebActivity;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.view.PayView;

/**
 * H5页面支付
 */

public class WebPaymentHandler extends PaymentHandler {

    public WebPaymentHandler(Activity activity, PayView listener) {
        super(activity, listener);
    }

    @Override
    public void pay(PayOrder orderData) {
        //支付信息相关
        String htmlText = orderData.htmlText;
        //跳转H5支付页面
        Intent intent = new Intent(activity, PayWebActivity.class);
        intent.putExtra("url", htmlText);
        // This is the inherited field, which stays 0 unless a subclass assigns it.
        intent.putExtra("productId", productId);
        activity.startActivity(intent);
    }

}
