/*
 * Runs the second step of changing the phone number: asking the server to send a code to the new
 * number. sendCode passes on the phone number, the image code and the token from step one through
 * RequestExecutor. A success carrying data gives the view a new token entity. A server failure
 * forwards its message, and a thrown error forwards a generic network-error string.
 */
package com.jieli.remarry.ui.settings.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.PhoneService;
import com.jieli.remarry.ui.settings.callback.PhoneTokenCallback;
import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

public class ModifyPhoneStep2Presenter {
    private PhoneService service;
    private Context context;
    private PhoneTokenCallback callback;

    public ModifyPhoneStep2Presenter(Context context, PhoneTokenCallback callback) {
        this.context = context;
        this.callback = callback;
        service = RetrofitClient.create(this.context, PhoneService.class);
    }

    /**
     * 发送验证码
     */
    public void sendCode(String phoneNum, String imgCode, String token) {
        // The token argument is expected to be the one returned by the image-code check, which
        // links this request to step one.
        RequestExecutor.execute(service.modifyPhoneSendModifyCode(phoneNum, imgCode, token),
                new ResponseSubscriber<ZAResponse<ModifyPhoneTokenEntity>>(new NetworkErrorHandler<ZAResponse<ModifyPhoneTokenEntity>>() {
            @Override
            public void onSuccess(ZAResponse<ModifyPhoneTokenEntity> response) {
                // If the server reports success but sends no data, nothing is called back, and the
                // caller keeps waiting.
                if (response.data != null) {
                    callback.onModifyCodeSent(response.data);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                callback.onSendModifyCodeFailed(msg);
            }

            @Override
            public void onError(Throwable e) {
                callback.onSendModifyCodeFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
