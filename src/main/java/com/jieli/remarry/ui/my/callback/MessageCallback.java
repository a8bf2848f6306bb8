/*
 * Callback with a view-binding hook and a single message string.
 */
package com.jieli.remarry.ui.my.callback;

public interface MessageCallback {
    void bindViews();

    void onMessage(String success);
}
