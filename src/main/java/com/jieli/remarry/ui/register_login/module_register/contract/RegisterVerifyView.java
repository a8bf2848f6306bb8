package com.jieli.remarry.ui.register_login.module_register.contract;

import com.jieli.remarry.ui.register_login.base.LoadView;

/**
 * View side of register step 2: the SMS code is sent, checked, and its errors shown.
 */
public interface RegisterVerifyView extends LoadView {

    void showCodeTips(String tips);

    void onCodeSent();

    void onVerifySuccess();
}
