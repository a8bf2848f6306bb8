/*
 * Step-one presenter: on register success it tells the view to advance, and on failure it maps a
 * server code to the phone field or a toast. validateInputs checks the fields with the inherited
 * FormValidator helpers and sets or clears each field's error through RegisterView.
 */
package com.jieli.remarry.ui.register_login.module_register.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.ui.register_login.module_register.contract.RegisterView;

public class RegisterStep1Presenter extends RegisterPresenter {

    private RegisterView registerView;

    public RegisterStep1Presenter(Context context, RegisterView registerView) {
        super(context, registerView);
        this.registerView = registerView;
    }

    @Override
    public void onRegisterSucceeded() {
        registerView.onRegisterSuccess();
    }

    @Override
    public void onRegisterFailed(String errorCode, String errorMessage) {
        // A failure that lacks either a code or a message shows nothing.
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage)) {
            // this server code is shown on the phone field
            if (errorCode.equals("-05003")) {
                registerView.showPhoneError(errorMessage);
            } else {
                ToastUtil.showToast(context, errorMessage);
            }
        }
    }

    public boolean validateInputs(String phone, String password) {
        boolean validPhone = isValidText(phone);
        boolean validPassword = isValidLength(password);

        // Example: the phone is empty and the password is valid. validPhone is false, but
        // isNotEmpty is false too, so the phone error is cleared and there is no early return. The
        // password error is then cleared as well, and the verdict is left to allTrue.
        if (validPhone) {
            registerView.showPhoneError(null);
        } else {
            if (isNotEmpty(phone)) {
                registerView.showPhoneError(context.getString(R.string.register_phone_tips));
                return false;
            }
            registerView.showPhoneError(null);
        }

        if (validPassword) {
            registerView.showPasswordError(null);
        } else {
            if (isNotEmpty(password)) {
                registerView.showPasswordError(context.getString(R.string.register_password_tips));
                return false;
            }
            registerView.showPasswordError(null);
        }

        return allTrue(validPhone, validPassword);
    }
}
