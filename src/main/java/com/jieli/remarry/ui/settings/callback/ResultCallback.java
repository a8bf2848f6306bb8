/*
 * Callback for a phone change: success, or failure with a message.
 */
package com.jieli.remarry.ui.settings.callback;

public interface ResultCallback {
    void onPhoneModified();
    void onModifyPhoneFailed(String message);
}
