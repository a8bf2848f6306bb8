/*
 * Submits a password change and sends the result to an ActionCallback. The Retrofit service is
 * built once in the constructor. changePassword runs the request through RequestExecutor. A
 * success calls onPasswordModified. A server failure forwards its message, and a thrown error
 * sends a generic network-error string.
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
import com.jieli.remarry.ui.settings.callback.ActionCallback;

public class ChangePasswordPresenter {

    private PasswordService service;
    private Context context;
    private ActionCallback callback;

    public ChangePasswordPresenter(Context context, ActionCallback callback) {
        this.context = context;
        this.callback = callback;
        service = RetrofitClient.create(this.context, PasswordService.class);
    }

    /**
     * 修改密码
     */
    public void changePassword(String oldPassword, String password, String token) {
        // The request takes arguments in the order old password, null, token, new password, so the
        // null fills the second slot and the new password goes last.
        RequestExecutor.execute(service.modifyPassword(oldPassword, null, token, password),
                new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {
                callback.onPasswordModified();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                callback.onModifyPasswordFailed(msg);
            }

            @Override
            public void onError(Throwable e) {
                // Network and parsing errors all end up as the same localized message, with the
                // exception dropped.
                callback.onModifyPasswordFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
