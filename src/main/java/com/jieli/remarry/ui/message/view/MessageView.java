package com.jieli.remarry.ui.message.view;

import com.jieli.remarry.ui.message.entity.User;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * View side of the message tab, driven by MessagePresenter.
 */
public interface MessageView {

    /**
     * 最近会话列表，null 表示沿用已有的列表
     */
    void completeRecentContact(List<RecentContact> recentContactList);

    /**
     * 会话对应的用户资料
     *
     * @param action 0-第一页，1-移到最前的会话，2-下一页
     */
    void onUsersLoaded(List<User> data, int action);

    void onImLoginSuccess();

    void onImLoginFailed();

    void onRecentContactEmpty();

    void showNetworkError();

    void finishLoading();

    /**
     * 最近访客数
     */
    void updateVisitorCount(int num);
}
