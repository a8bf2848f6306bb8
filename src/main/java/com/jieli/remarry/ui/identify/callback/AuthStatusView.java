/*
 * View callbacks that stop the loading indicator and show an auth status.
 */
package com.jieli.remarry.ui.identify.callback;

import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;

public interface AuthStatusView {
    void hideLoading();

    void showAuthStatus(AuthStatusEntity entity);
}
