/*
 * Drives the payment screen: it fetches the available pay methods for the view, creates an order
 * on the server and hands it to a handler picked by pay type, then checks that order's status when
 * asked. The activity, view and payService fields are set once in the constructor. orderId and
 * currentHandler are written only when order creation succeeds and are read later by checkOrder
 * and onActivityResult, so both of those depend on pay having succeeded first.
 */
package com.jieli.remarry.pay.presenter;

import android.app.Activity;
import android.content.Intent;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.pay.PayType;
import com.jieli.remarry.pay.handler.AlipayPaymentHandler;
import com.jieli.remarry.pay.handler.PaymentHandler;
import com.jieli.remarry.pay.handler.ResultPaymentHandler;
import com.jieli.remarry.pay.handler.WeChatPayHandler;
import com.jieli.remarry.pay.handler.WebPaymentHandler;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.entity.PayTypeEntity;
import com.jieli.remarry.pay.view.PayView;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.ui.payment.entity.CheckOrderEntity;

import rx.Observable;

public class PayPresenter {

    private Activity activity;
    private PayView view;
    private PayService payService;

    /**
     * Handler for the last created order. It is replaced on each successful order whose type
     * matches a switch case; otherwise it keeps its earlier value.
     */
    private PaymentHandler currentHandler;

    private String orderId; // 最近创建的订单，checkOrder 向服务端查询它

    /**
     * Builds the Retrofit PayService once from the activity; every request in this class goes
     * through it.
     */
    public PayPresenter(Activity activity, PayView payView) {
        this.activity = activity;
        this.view = payView;
        payService = RetrofitClient.create(activity, PayService.class);
    }

    public void loadPayTypes() {
        Observable<ZAResponse<PayTypeEntity>> observable = payService.getPayType();
        RequestExecutor.execute(observable, new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<PayTypeEntity>>() {

            @Override
            public void onSuccess(ZAResponse<PayTypeEntity> response) {
                // A missing payload or list returns early, so showPayTypes is not called at all
                // rather than being called with an empty list.
                if(response.data == null || response.data.payTypes == null) return;
                view.showPayTypes(response.data.payTypes);
            }

            @Override
            public void onStart() {
                super.onStart();
                //Do nothing
            }
        }));
    }

    /**
     * 发起支付
     *
     * @param payType    支付方式，对应 PayType
     * @param payChannel 支付渠道
     * @param productId  商品id
     */
    public void pay(final int payType, String payChannel, int productId) {
        // The count argument is fixed at 1, so each order is for one unit of productId.
        Observable<ZAResponse<PayOrder>> observable = payService.createOrder(payType, payChannel, 1, productId);
        RequestExecutor.execute(observable, new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<PayOrder>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                view.showLoading();
            }

            @Override
            public void onSuccess(ZAResponse<PayOrder> response) {
                PayOrder payOrder = response.data;
                if (payOrder == null) return;
                // Stored before the handler runs so that a later checkOrder queries this order; an
                // empty payload returns above and keeps the previous orderId.
                orderId = payOrder.orderId;
                PayType type = PayType.typeOfValue(payType);
                // Maps the enum to a handler built with the same activity and view, so the handler
                // reports to this screen directly; for example, the WeChatPay value yields a
                // WeChatPayHandler.
                switch (type) {
                    case AliPay:
                        currentHandler = new AlipayPaymentHandler(activity, view); //支付宝
                        break;
                    case WeChatPay:
                        currentHandler = new WeChatPayHandler(activity, view); //微信
                        break;
                    case UnionPay:
                        currentHandler = new ResultPaymentHandler(activity, view); //银联
                        break;
                    case AliWapPay:
                        currentHandler = new WebPaymentHandler(activity, view); //支付宝wap
                        break;
                    default:
                        break;
                }
                // Guards the case where no branch matched and no earlier order set a handler.
                if(currentHandler != null) {
                    currentHandler.pay(payOrder);
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                view.hideLoading();
            }
        }));
    }

    /**
     * 查询订单：a handler's success counts only when the server has the last order paid; then
     * onPaid runs, otherwise the view is told that paying failed.
     */
    public void checkOrder(final Runnable onPaid) {
        // Queries the orderId stored by pay. Before any successful pay it is null, and Retrofit
        // then leaves the orderId field out of the form.
        RequestExecutor.execute(payService.checkOrder(orderId), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<CheckOrderEntity>>() {
            @Override
            public void onSuccess(ZAResponse<CheckOrderEntity> response) {
                // A null payload counts as unpaid, so the user sees the pay-fail toast.
                if (response.data != null && response.data.success) {
                    onPaid.run();
                } else {
                    view.showToast(activity.getString(R.string.pay_fail));
                }
            }
        }));
    }

    /**
     * Only the UnionPay branch creates a ResultPaymentHandler, so activity results are forwarded
     * only after a UnionPay order; other handlers never receive them.
     */
    public void onActivityResult(Intent data) {
        if (currentHandler != null && currentHandler instanceof ResultPaymentHandler) {
            ((ResultPaymentHandler) currentHandler).handleResult(data);
        }
    }
}
