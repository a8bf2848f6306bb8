/*
 * Fetches two things for the identity-verification screen, the auth product from PayService and
 * the auth status from ManualAuthService, and routes each result into one AuthProductStatusView.
 * Each public method builds its service through RetrofitClient.create2 at call time and hands the
 * call to RequestExecutor, with a NetworkErrorHandler wrapped in a ResponseSubscriber. The two
 * requests share only the context and the view, so they can be issued in either order or together.
 * The view tells their failures apart only by the integer given to showStatusError: 0 for the
 * product request and 1 for the status request.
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
import com.jieli.remarry.retrofit.services.PayService;
import com.jieli.remarry.ui.identify.callback.AuthProductStatusView;
import com.jieli.remarry.ui.identify.entity.AuthProductEntity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;

public class AuthProductPresenter {

    private Context context;
    /**
     * Holds the view passed to the constructor. It shares its name with the loadAuthStatus method
     * but is the callback target of both requests.
     */
    private AuthProductStatusView loadAuthStatus;

    public AuthProductPresenter(Context context, AuthProductStatusView view) {
        this.context = context;
        this.loadAuthStatus = view;
    }

    public void loadAuthProduct() {
        RequestExecutor.execute(RetrofitClient.create2(context, PayService.class).getAuthProduct(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<AuthProductEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<AuthProductEntity> authProductEntityZAResponse) {
                        // A successful response with null data is treated like a failure, so this
                        // callback ends in either showProduct or showStatusError(0).
                        AuthProductEntity productEntities = authProductEntityZAResponse.data;
                        if (productEntities != null) {
                            loadAuthStatus.showProduct(productEntities);
                        } else {
                            loadAuthStatus.showStatusError(0);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // Server-reported failures both set the error state and toast the server's
                        // message. Errors that arrive as a Throwable in onError below get no toast
                        // here and leave any further handling to the superclass.
                        loadAuthStatus.showStatusError(0);
                        ToastUtil.show(context, message, 0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loadAuthStatus.showStatusError(0);
                        super.onError(throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                }));
    }

    public void loadAuthStatus() {
        RequestExecutor.execute(RetrofitClient.create2(context, ManualAuthService.class).getAuthStatus(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<AuthStatusEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<AuthStatusEntity> authStatusEntityZAResponse) {
                        AuthStatusEntity authStatusEntity = authStatusEntityZAResponse.data;
                        if (authStatusEntity != null) {
                            loadAuthStatus.showStatus(authStatusEntity);
                        } else {
                            // Same rule as the product request, but with 1, so the view can tell a
                            // missing status apart from a missing product.
                            loadAuthStatus.showStatusError(1);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        loadAuthStatus.showStatusError(1);
                        ToastUtil.show(context, message, 0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loadAuthStatus.showStatusError(1);
                        super.onError(throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                }));
    }


}
