/*
 * Callback that passes an int action code when a status changes.
 */
package com.jieli.remarry.ui.my.callback;

/**
 * <strong>用户操作回调</strong><br/>
 */

public interface UserActionCallback {
    void onStatusChanged(int action);
}
