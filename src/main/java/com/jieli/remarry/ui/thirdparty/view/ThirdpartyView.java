/*
 * Callbacks through which the presenter delivers loaded edit info and profile data to the screen.
 */
package com.jieli.remarry.ui.thirdparty.view;

import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.recommend.entity.VisibleData;

public interface ThirdpartyView {
    void bindViews();

    void showEditInfo(UserExtraInfoEntity info);

    void showProfile(VisibleData data);
}
