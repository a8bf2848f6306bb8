/*
 * Callback that receives either a loaded UpgradeInfoEntity or a failure message.
 */
package com.jieli.remarry.ui.my.callback;

import com.jieli.remarry.entity.UpgradeInfoEntity;

/**
 * <strong>升级回调接口</strong><br/>
 */

public interface UpgradeCallback {
    void onUpgradeLoaded(UpgradeInfoEntity entity);

    void onFailed(String errorMsg);
}
