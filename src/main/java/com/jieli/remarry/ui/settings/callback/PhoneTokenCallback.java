package com.jieli.remarry.ui.settings.callback;

import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

/**
 * Delivers the phone-change token entity, or a failure message.
 */
public interface PhoneTokenCallback {
    void onTokenLoaded(ModifyPhoneTokenEntity entity);
    void onFailed(String message);
}
