/*
 * Callback with a view-binding hook and a failure message.
 */
package com.jieli.remarry.ui.my.callback;

public interface ProgressCallback {
    void bindViews();

    void onFailed(String errorMsg);
}
