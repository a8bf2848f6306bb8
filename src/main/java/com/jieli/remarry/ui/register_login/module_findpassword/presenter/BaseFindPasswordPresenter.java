/*
 * Shared base for the find-password presenters: it builds a PasswordService from the context and
 * sends the SMS-code request, leaving the outcome to two abstract hooks. sendSmsCode shows the
 * view's loading state when the request starts and hides it on every end path. It then hands a
 * received token to onTokenReceived, or a failure to onRequestError. Subclasses keep their own
 * typed view reference beside the LoadView held here.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.PasswordService;
import com.jieli.remarry.ui.register_login.base.FormValidator;
import com.jieli.remarry.ui.register_login.base.LoadView;
import com.jieli.remarry.ui.register_login.entity.FindPasswordTokenEntity;

public abstract class BaseFindPasswordPresenter extends FormValidator {

    protected Context context2;
    protected LoadView view;
    protected PasswordService passwordService;

    public BaseFindPasswordPresenter(Context context, LoadView view) {
        this.context2 = context;
        this.view = view;
        // The service is created once per presenter and reused by every request the subclasses
        // send through passwordService.
        this.passwordService = RetrofitClient.create2(context2, PasswordService.class);
    }

    public void sendSmsCode(String phoneNo, String captcha, String modeTag){
        RequestExecutor.execute(passwordService.findPwdSendCode(phoneNo, captcha,modeTag),
                new ResponseSubscriber<ZAResponse<FindPasswordTokenEntity>>(
                        new NetworkErrorHandler<ZAResponse<FindPasswordTokenEntity>>() {
                            @Override
                            public void onSuccess(ZAResponse<FindPasswordTokenEntity> zaResponse) {
                                view.hideLoading();
                                // A success without a data payload is reported as an error with
                                // both arguments null, so subclasses must accept a null code and
                                // message.
                                if (zaResponse.data == null) {
                                    onRequestError(null, null);
                                    return;
                                }
                                onTokenReceived(zaResponse.data.token);
                            }

                            @Override
                            public void onFailure(String errorCode, String errMsg) {
                                view.hideLoading();
                                onRequestError(errorCode, errMsg);
                            }

                            @Override
                            public void onError(Throwable err) {
                                // Unlike onFailure, onError also runs the base handler before
                                // hiding loading and reporting a null code and message.
                                super.onError(err);
                                view.hideLoading();
                                onRequestError(null, null);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                view.showLoading();
                            }
                        }
                )
        );
    }

    protected abstract void onRequestError(String errorCode, String errMsg);

    protected abstract void onTokenReceived(String token);
}
