package com.jieli.remarry.ui.settings.callback;

/**
 * Plain success or failure with no payload; failure carries a message.
 */
public interface ResultCallback {
    void onSuccess();
    void onFailed(String message);
}
