/*
 * View callbacks for manual auth: a message, hiding loading, submit success, and the fetched
 * manual-auth info.
 */
package com.jieli.remarry.ui.identify.callback;

import com.jieli.remarry.ui.identify.entity.ManualAuthInfoEntity;

public interface ManualAuthView {

    void showMessage(String msg);

    void hideLoading();

    void showSubmitSuccess();

    void showManualAuthInfo(ManualAuthInfoEntity manualAuthInfo);
}
