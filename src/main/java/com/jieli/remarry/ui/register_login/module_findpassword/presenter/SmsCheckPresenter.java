/*
 * Drives the SMS-code step. The inherited sendSmsCode requests the code and delivers its token to
 * onSmsCodeSent, while checkSmsCode submits the entered code and hands the returned smsCheckToken
 * to the view. Loading is shown at the start of each request and hidden at its end.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.register_login.entity.FindPasswordTokenEntity;
import com.jieli.remarry.ui.register_login.module_findpassword.view.SmsCheckView;

public class SmsCheckPresenter extends BaseFindPasswordPresenter {

    private SmsCheckView smsCheckView;

    public SmsCheckPresenter(Context context, SmsCheckView view) {
        super(context, view);
        smsCheckView = view;
    }

    @Override
    protected void onRequestError(String errorCode, String errMsg) {
        // Errors without both a code and a message are dropped silently here. These include a
        // success with no data and a thrown error during sendSmsCode.
        if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(errMsg)) {
            return;
        }
        smsCheckView.showCodeError(errMsg);
    }

    @Override
    protected void onTokenReceived(String token) {
        smsCheckView.onSmsCodeSent(token);
    }

    public void checkSmsCode(String phoneNo, String smsCode) {
        RequestExecutor.execute(passwordService.findPwdCheckCode(phoneNo, smsCode),
                new ResponseSubscriber<ZAResponse<FindPasswordTokenEntity>>(
                        new NetworkErrorHandler<ZAResponse<FindPasswordTokenEntity>>() {
                            @Override
                            public void onSuccess(ZAResponse<FindPasswordTokenEntity> zaResponse) {
                                smsCheckView.hideLoading();
                                // When data is null nothing happens beyond hiding the loading
                                // state, so the view gets no token and no message.
                                if (zaResponse.data != null) {
                                    smsCheckView.setSmsCheckToken(zaResponse.data.smsCheckToken);
                                }
                            }

                            @Override
                            public void onFailure(String errorCode, String errMsg) {
                                smsCheckView.hideLoading();
                                // Server-side rejections of the check go to showRequestError, not
                                // to showCodeError as errors from sendSmsCode do.
                                smsCheckView.showRequestError(errMsg);
                            }

                            @Override
                            public void onError(Throwable err) {
                                // A thrown error only runs the base handler and hides loading; the
                                // view gets no message.
                                super.onError(err);
                                smsCheckView.hideLoading();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                smsCheckView.showLoading();
                            }
                        }
                )
        );
    }
}
