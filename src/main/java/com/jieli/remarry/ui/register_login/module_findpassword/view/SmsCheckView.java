/*
 * Screen contract for the SMS-code step, receiving the sent-code token and the check token
 * separately.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.view;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface SmsCheckView extends LoadView{

    void showCodeError(String errorMsg);
    void showRequestError(String errorMsg);
    void setSmsCheckToken(String token);
    void onSmsCodeSent(String token);
}
