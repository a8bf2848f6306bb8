/*
 * Runs the last step of changing the phone number: submitting the old number, the new number, the
 * code the user received and the token. The service is built once in the constructor. verify calls
 * onPhoneModified on success. It passes on the server message on a failure, or a generic
 * network-error string when the request throws.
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
import com.jieli.remarry.ui.settings.callback.ResultCallback;

public class ModifyPhoneStep3Presenter {
    private PhoneService service;
    private Context context;
    private ResultCallback callback;

    public ModifyPhoneStep3Presenter(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        service = RetrofitClient.create(this.context, PhoneService.class);
    }

    /**
     * 修改手机号码
     */
    public void verify(String oldPhone, String newPhone, String verifyCode, String token) {
        // All four values go to the server unchanged; none is checked here for being empty or
        // matching.
        RequestExecutor.execute(service.modifyPhone(oldPhone, newPhone, verifyCode, token),
                new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {
                callback.onPhoneModified();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                callback.onModifyPhoneFailed(msg);
            }

            @Override
            public void onError(Throwable e) {
                callback.onModifyPhoneFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
