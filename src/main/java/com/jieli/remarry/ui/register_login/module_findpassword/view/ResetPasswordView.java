/*
 * Screen contract for the new-password step; the presenter passes null to clear a field's error.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.view;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface ResetPasswordView extends LoadView {

    void showPasswordError(String errorMsg);
    void showConfirmError(String errorMsg);
    void showResetSuccess();
}
