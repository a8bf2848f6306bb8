/*
 * Callbacks a register screen receives: password error text, verification success or failure, plus
 * LoadView loading states.
 */
package com.jieli.remarry.ui.register_login.module_register.contract;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface RegisterPresenter extends LoadView {

    void showPasswordError(String message);

    void onVerifySuccess();

    void onVerifyFailed();
}
