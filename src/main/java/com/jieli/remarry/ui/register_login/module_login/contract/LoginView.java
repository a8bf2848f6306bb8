/*
 * Callbacks through which the login presenter flags phone or password errors and reports success.
 */
package com.jieli.remarry.ui.register_login.module_login.contract;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface LoginView extends LoadView {

    void showPhoneError(String tips);

    void showPasswordError(String tips);

    void onLoginSucceeded();
}
