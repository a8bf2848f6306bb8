/*
 * Callback for a password change: success, or failure with a message.
 */
package com.jieli.remarry.ui.settings.callback;

public interface ActionCallback {
    void onPasswordModified();
    void onModifyPasswordFailed(String message);
}
