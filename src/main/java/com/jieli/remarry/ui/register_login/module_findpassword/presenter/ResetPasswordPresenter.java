/*
 * Drives the final step of password recovery. validatePasswords checks the new password and its
 * confirmation and sets the view's field messages. resetPassword sends the new password with the
 * SMS-check token. Loading is shown when the request starts and hidden on every outcome; only
 * success reaches showResetSuccess.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.register_login.module_findpassword.view.ResetPasswordView;

public class ResetPasswordPresenter extends BaseFindPasswordPresenter {

    private ResetPasswordView resetPasswordView;

    public ResetPasswordPresenter(Context context, ResetPasswordView view) {
        super(context, view);
        resetPasswordView = view;
    }

    /**
     * Both hooks have empty bodies, so a sendSmsCode call made through this presenter only shows
     * and hides loading.
     */
    @Override
    protected void onRequestError(String errorCode, String errMsg) {
    }

    @Override
    protected void onTokenReceived(String token) {
    }

    public void resetPassword(String userId, String pwd, String smsCheckToken) {
        // The third argument of modifyPassword is always null from this presenter.
        RequestExecutor.execute(passwordService.modifyPassword(userId, pwd, null, smsCheckToken),
                new ResponseSubscriber<ZAResponse<Void>>(
                        new NetworkErrorHandler<ZAResponse<Void>>() {
                            @Override
                            public void onSuccess(ZAResponse<Void> zaResponse) {
                                resetPasswordView.hideLoading();
                                resetPasswordView.showResetSuccess();
                            }

                            @Override
                            public void onFailure(String code, String errMsg) {
                                // The failure and error paths defer to the base handler first and
                                // then hide loading; neither touches the field messages.
                                super.onFailure(code, errMsg);
                                resetPasswordView.hideLoading();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                resetPasswordView.hideLoading();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                resetPasswordView.showLoading();
                            }
                        }
                )
        );
    }

    /**
     * Checks run in order and stop at the first message shown: a non-empty password failing
     * isValidLength returns false before the confirmation is looked at. For example, with a
     * password that passes the length check and a confirmation one character short,
     * password_is_not_same is shown and false returned. An empty field only clears its message and
     * leaves the result to allTrue.
     */
    public boolean validatePasswords(String password, String confirmPassword){
        boolean valid = true;
        // 先验证格式
        boolean pwdFormatValid = isValidLength(password);
        boolean isSamePwd = isSameText(password, confirmPassword);

        if (pwdFormatValid) {
            resetPasswordView.showPasswordError(null);
        } else {
            if (isNotEmpty(password)) {
                resetPasswordView.showPasswordError(context2.getString(R.string.register_password_tips));
                return false;
            } else {
                resetPasswordView.showPasswordError(null);
            }
        }
        if (isSamePwd) {
            resetPasswordView.showConfirmError(null);
        } else {
            if (isNotEmpty(confirmPassword)) {
                resetPasswordView.showConfirmError(context2.getString(R.string.password_is_not_same));
                return false;
            } else {
                resetPasswordView.showConfirmError(null);
            }
        }

        valid = allTrue(pwdFormatValid, isSamePwd);

        return valid;
    }
}
