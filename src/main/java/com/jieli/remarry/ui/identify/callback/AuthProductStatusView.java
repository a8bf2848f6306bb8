/*
 * Receives an auth product, the current auth status, or an integer error code from the status
 * request.
 */
package com.jieli.remarry.ui.identify.callback;

import com.jieli.remarry.ui.identify.entity.AuthProductEntity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;

public interface AuthProductStatusView {
    void showProduct(AuthProductEntity entity);

    void showStatus(AuthStatusEntity entity);

    void showStatusError(int code);
}
