/*
 * Pays an order through the Alipay SDK: it builds the signed request string, runs the blocking
 * PayTask.payV2 call on an IO thread, and handles the returned map on the main thread. The
 * resultStatus value decides the outcome: 9000 goes to listener.onFinish, 8000 shows a pending
 * toast, and any other value or a null map goes to listener.showToast with pay_fail.
 */
package com.jieli.remarry.pay.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.view.PayView;

import java.net.URLEncoder;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付宝支付
 */

public class AlipayPaymentHandler extends PaymentHandler {

    public AlipayPaymentHandler(Activity activity, PayView listener) {
        super(activity, listener);
    }

    private static String getSignTypeParam() {
        // The value includes literal double quotes, matching the quoted sign field built in pay.
        return "sign_type=" + "\"RSA\"";
    }

    @Override
    public void pay(PayOrder orderData) {
        // 订单
        String orderInfo = orderData.signData;
        // The request is signData, then &sign="..." holding the URL-encoded signature, then
        // &sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\""
                + URLEncoder.encode(orderData.sign) + "\"&" + getSignTypeParam();
        // Wrapping the SDK call defers it until subscribe, rather than running it at creation.
        final Observable<Map<String, String>> observable = Observable.create(new Observable.OnSubscribe<Map<String, String>>() {
            @Override
            public void call(Subscriber<? super Map<String, String>> subscriber) {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                // Skips delivery if the subscriber unsubscribed during the blocking call.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        });
        // payV2 blocks, so it runs off the main thread, and the result returns to the main thread
        // for UI work.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Map<String, String> result) {
                        if (result != null) {
                            String resultStatus = result.get("resultStatus");
                            // TextUtils.equals tolerates a missing resultStatus, which then falls
                            // to the failure branch.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                listener.onFinish();
                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                // This branch only shows a toast: the listener is not called, so
                                // no FlagMessage is posted and the dialog stays open.
                                ToastUtil.show(activity, "支付结果确认中");
                            } else {
                                listener.showToast(activity.getString(R.string.pay_fail));
                            }
                        } else {
                            listener.showToast(activity.getString(R.string.pay_fail));
                        }
                    }
                });
    }
}
