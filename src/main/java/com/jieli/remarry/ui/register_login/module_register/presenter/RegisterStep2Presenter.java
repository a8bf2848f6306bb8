/*
 * Verification-step presenter. Here a successful register call means a code was sent again, so it
 * calls onCodeSent, while verifyCode sends phoneVerify with the entered code. Failures from both
 * requests share onRegisterFailed, which puts the server message into the code tips line.
 */
package com.jieli.remarry.ui.register_login.module_register.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.register_login.module_register.contract.RegisterVerifyView;

public class RegisterStep2Presenter extends RegisterPresenter {

    private RegisterVerifyView verifyView;

    public RegisterStep2Presenter(Context context, RegisterVerifyView verifyView) {
        super(context, verifyView);
        this.verifyView = verifyView;
    }

    @Override
    public void onRegisterSucceeded() {
        // In this step register is the resend request, so its success restarts the fragment's
        // countdown.
        verifyView.onCodeSent();
    }

    @Override
    public void onRegisterFailed(String errorCode, String errorMessage) {
        // Unlike step one, the error code is ignored here, and any non-empty message is shown.
        if (!TextUtils.isEmpty(errorMessage)) {
            verifyView.showCodeTips(errorMessage);
        }
    }

    public void verifyCode(String phone, String code) {
        // Follows the same loading pattern as register: onStart shows loading, onFinish and
        // onError hide it, and success tells the view to move on.
        RequestExecutor.execute(service.phoneVerify(phone, code), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {

            @Override
            public void onFinish() {
                super.onFinish();
                verifyView.hideLoading();
            }

            @Override
            public void onSuccess(ZAResponse response) {
                verifyView.onVerifySuccess();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                onRegisterFailed(errorCode, errorMessage);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                verifyView.hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                verifyView.showLoading();
            }
        }));
    }
}
