/*
 * Callbacks from RegisterPresenter for the register result and for where to go after the automatic
 * login, plus the loading hooks from LoadView.
 */
package com.jieli.remarry.ui.profile.basic.view;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface NicknameView extends LoadView {
    void onRegisterSuccess();

    void onRegisterError(String errorReason);

    void goToMain();

    void goToLogin();
}
