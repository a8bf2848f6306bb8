/*
 * View callbacks for an auth attempt: an error message, the remaining attempt count, or the full
 * result.
 */
package com.jieli.remarry.ui.identify.callback;

import com.jieli.remarry.ui.identify.entity.AuthResultEntity;

public interface AuthResultView {

    void showError(String message);

    void showRemainingCount(int count);

    void showAuthResult(AuthResultEntity authResultEntity);

}
