/*
 * Callback for a paged list of MyLikeUser.User: separate methods take the initial and further
 * lists, an empty result, a total count and the end of loading.
 */
package com.jieli.remarry.ui.my.callback;

import com.jieli.remarry.ui.my.entity.MyLikeUser;

import java.util.List;

/**
 * <strong>我的希望爱的人回调接口</strong><br/>
 */

public interface MyLikeUserCallback {
    void onLoadFinished();

    void onUsersLoaded(List<MyLikeUser.User> users);

    void onEmpty();

    void onMoreUsersLoaded(List<MyLikeUser.User> users);

    void onCountLoaded(int count);
}
