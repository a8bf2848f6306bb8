package com.jieli.remarry.ui.settings.callback;

import com.jieli.remarry.ui.settings.entity.ModifyPasswordTokenEntity;

/**
 * Delivers the token needed before a password change, or a failure message.
 */
public interface PasswordTokenCallback {
    void onTokenLoaded(ModifyPasswordTokenEntity entity);
    void onFailed(String message);
}
