/*
 * Drives the login screen by checking phone and password input before a request and turning the
 * server's answer into view calls. The request and the validation helpers live in the base login
 * presenter, which calls the two overridden hooks below. A success goes straight to
 * onLoginSucceeded. A failure is routed by its error code to the password field, the phone field
 * or a toast.
 */
package com.jieli.remarry.ui.register_login.module_login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.LoginService;
import com.jieli.remarry.ui.register_login.module_login.contract.LoginView;

public class LoginPresenter extends com.jieli.remarry.ui.register_login.base.LoginPresenter {

    private LoginView loginView;

    public LoginPresenter(Context context, LoginView view) {
        super(context, view);
        loginView = view;
        // Sets the inherited loginService through create2, using the context the base constructor
        // stored.
        loginService = RetrofitClient.create2(this.context, LoginService.class);
    }

    @Override
    protected void onLoginSuccess(String userId, String token) {
        loginView.onLoginSucceeded();
    }

    @Override
    protected void onLoginError(String errorCode, String errorMessage) {
        // A failure that lacks either its code or its message shows nothing at all.
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage)) {
            // these server codes are shown on the password field, "-05015" on the phone field
            if (errorCode.equals("-05016")
                    || errorCode.equals("-05006")) {
                loginView.showPasswordError(errorMessage);
            } else if (errorCode.equals("-05015")) {
                loginView.showPhoneError(errorMessage);
            } else {
                ToastUtil.showToast(context, errorMessage);
            }
        }
    }

    /**
     * Phone is checked before password, and a non-empty invalid phone returns false before the
     * password error is touched. An empty field has its error cleared rather than flagged.
     */
    public boolean validateInputs(String phone, String password) {
        boolean validPhone = isValidText(phone);
        boolean validPassword = isValidLength(password);

        if (validPhone) {
            loginView.showPhoneError(null);
        } else {
            if (isNotEmpty(phone)) {
                loginView.showPhoneError(context.getString(R.string.register_phone_tips));
                return false;
            }
            loginView.showPhoneError(null);
        }
        if (validPassword) {
            loginView.showPasswordError(null);
        } else {
            if (isNotEmpty(password)) {
                loginView.showPasswordError(context.getString(R.string.register_password_tips));
                return false;
            }
            loginView.showPasswordError(null);
        }

        return allTrue();
    }
}
