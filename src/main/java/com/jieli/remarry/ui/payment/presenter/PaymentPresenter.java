/*
 * Loads the products for the payment screen and passes them to a PaymentView. loadProducts runs
 * the getProduct call through RequestExecutor. When the response carries a non-null payload, the
 * presenter may first update the stored account's VIP flag. It then posts the rendering to the
 * main looper: it clears loading and shows the intro, products and privileges, in that order.
 * onFinish tells the view that the request has ended, and a server-reported failure switches the
 * view to loading and shows a toast.
 */
package com.jieli.remarry.ui.payment.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.ui.payment.entity.ProductWrapEntity;
import com.jieli.remarry.ui.payment.view.PaymentView;

public class PaymentPresenter {

    private Context context;
    private PayService payService;
    private PaymentView view;

    public PaymentPresenter(Context context, PaymentView view) {
        this.context = context;
        this.view = view;
        payService = RetrofitClient.create2(context, PayService.class);
    }

    public void loadProducts() {
        RequestExecutor.execute(payService.getProduct(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<ProductWrapEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                view.onRequestFinished();
            }

            @Override
            public void onSuccess(ZAResponse<ProductWrapEntity> response) {
                // A null payload shows nothing and leaves the loading state untouched; only
                // onFinish reaches the view.
                final ProductWrapEntity wrapper = response.data;
                if (wrapper != null) {
                    ZAAccount account = AccountManager.getInstance().getAccount();
                    // The flag is copied only while the stored account is not VIP, so an account
                    // that is already VIP is never reset to false here.
                    if (account != null && !account.isVip) {
                        account.isVip = wrapper.isVip;
                        AccountManager.getInstance().setAccount(account);
                    }
                    // The view calls are posted to the main looper so they run on the UI thread,
                    // whichever thread delivers onSuccess.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setLoading(false);
                            view.showIntro(wrapper.intro, wrapper.isVip);
                            view.showProducts(wrapper.products);
                            view.showPrivileges(wrapper.tags);
                        }
                    });
                }
            }


            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // On a server-reported failure the view is put into its loading state, and the
                // server's message is shown as a short toast.
                view.setLoading(true);
                ToastUtil.showToast(context, errorMsg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable throwable) {
                // Thrown errors are left entirely to the base handler's behaviour.
                super.onError(throwable);
            }
        }));
    }
}
