/*
 * Callback of a password check: delivers the token entity on success, else a message.
 */
package com.jieli.remarry.ui.settings.callback;

import com.jieli.remarry.ui.settings.entity.ModifyPasswordTokenEntity;

public interface PasswordTokenCallback {
    void onPasswordChecked(ModifyPasswordTokenEntity entity);
    void onCheckPasswordFailed(String message);
}
