/*
 * Callback that delivers a loaded MyInfo and a praise change at a list position, plus a
 * view-binding hook.
 */
package com.jieli.remarry.ui.my.callback;

import com.jieli.remarry.ui.my.entity.MyInfo;

/**
 * <strong>我的电子名片回调接口</strong><br/>
 */

public interface MyInfoCallback {
    void bindViews();

    void onInfoLoaded(MyInfo info);

    void onPraiseChanged(int position, boolean like);
}
