/*
 * Callback for sending a modify code: delivers the token entity, or a failure message.
 */
package com.jieli.remarry.ui.settings.callback;

import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

public interface PhoneTokenCallback {
    void onModifyCodeSent(ModifyPhoneTokenEntity entity);
    void onSendModifyCodeFailed(String message);
}
