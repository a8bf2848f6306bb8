/*
 * Callbacks a register view receives: phone or password error text and register success, plus
 * LoadView loading states.
 */
package com.jieli.remarry.ui.register_login.module_register.contract;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface RegisterView extends LoadView {

    void showPhoneError(String message);

    void showPasswordError(String message);

    void onRegisterSuccess();
}
