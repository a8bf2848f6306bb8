/*
 * Checks the user's current password as the first step of a password change and gets a token for
 * the next step. The constructor builds the Retrofit service once. verify sends the request
 * through RequestExecutor. When the server returns data, the view gets the token entity through
 * onPasswordChecked. A server failure passes on its message, and a thrown error passes on a
 * generic network-error string.
 */
package com.jieli.remarry.ui.settings.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.PasswordService;
import com.jieli.remarry.ui.settings.callback.PasswordTokenCallback;
import com.jieli.remarry.ui.settings.entity.ModifyPasswordTokenEntity;

public class VerifyPasswordPresenter {

    private PasswordService service;
    private Context context;
    private PasswordTokenCallback callback;

    public VerifyPasswordPresenter(Context context, PasswordTokenCallback callback) {
        this.context = context;
        this.callback = callback;
        service = RetrofitClient.create(this.context, PasswordService.class);
    }

    /**
     * 校验密码
     */
    public void verify(String oldPassword, String newPassword) {
        // Both passwords are sent together, so the server can check the old one and the proposed
        // new one in one request.
        RequestExecutor.execute(service.checkPassword(oldPassword, newPassword),
                new ResponseSubscriber<ZAResponse<ModifyPasswordTokenEntity>>(new NetworkErrorHandler<ZAResponse<ModifyPasswordTokenEntity>>() {
            @Override
            public void onSuccess(ZAResponse<ModifyPasswordTokenEntity> response) {
                // A success with no data sends no callback, so the view gets neither a token nor
                // an error.
                if (response.data != null) {
                    callback.onPasswordChecked(response.data);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                callback.onCheckPasswordFailed(msg);
            }

            @Override
            public void onError(Throwable e) {
                callback.onCheckPasswordFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
