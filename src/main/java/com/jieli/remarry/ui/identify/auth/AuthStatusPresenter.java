/*
 * Loads the current authentication status from ManualAuthService and shows it on an
 * AuthStatusView. The view's loading indicator is hidden from the handler's onFinish hook. A null
 * status in a successful response shows nothing, and a server-reported failure only shows a toast
 * with the server message.
 */
package com.jieli.remarry.ui.identify.auth;

import android.content.Context;

import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.ui.identify.callback.AuthStatusView;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;

/**
 * 获取认证状态
 */
public class AuthStatusPresenter {
    private Context context;
    private AuthStatusView view;

    public AuthStatusPresenter(Context context, AuthStatusView view1) {
        this.context = context;
        this.view = view1;
    }

    public void loadAuthStatus() {
        RequestExecutor.execute(RetrofitClient.create2(context, ManualAuthService.class).getAuthStatus(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<AuthStatusEntity>>() {

                    @Override
                    public void onFinish() {
                        // hideLoading is placed in onFinish rather than in onSuccess or onFailure,
                        // so every outcome that leads the handler to call onFinish clears the
                        // indicator. It runs after the superclass's own work.
                        super.onFinish();
                        view.hideLoading();
                    }

                    @Override
                    public void onSuccess(ZAResponse<AuthStatusEntity> authStatusEntityZAResponse) {
                        AuthStatusEntity authStatusEntity = authStatusEntityZAResponse.data;
                        // Only non-null data reaches the view. With null data no show call is made
                        // here.
                        if (authStatusEntity != null) {
                            view.showAuthStatus(authStatusEntity);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.show(context, message, 0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                }));

    }
}
