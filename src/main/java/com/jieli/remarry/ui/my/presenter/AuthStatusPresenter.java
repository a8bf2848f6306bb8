/*
 * Fetches the current authentication status through ManualAuthService and forwards it to a
 * UserActionCallback. The service is created once in the constructor. Each loadAuthStatus call
 * sends a new request, and its result arrives through the NetworkErrorHandler callbacks.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.my.callback.UserActionCallback;

public class AuthStatusPresenter {

    private Context context;
    private UserActionCallback view;
    private ManualAuthService authService;

    public AuthStatusPresenter(Context context, UserActionCallback view) {

        this.context = context;
        this.view = view;
        authService = RetrofitClient.create(context, ManualAuthService.class);
    }

    public void loadAuthStatus() {

        RequestExecutor.execute(authService.getAuthStatus(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<AuthStatusEntity>>() {

                    @Override
                    public void onSuccess(ZAResponse<AuthStatusEntity> response) {
                        // A response without data is ignored, so the callback hears nothing in
                        // that case. Failure and error callbacks are not overridden here.
                        if (response.data != null) {
                            view.onStatusChanged(response.data.status);
                        }
                    }
                }));
    }
}
