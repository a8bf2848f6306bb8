/*
 * Declares the callbacks a recent-contacts screen implements: the conversation list, the online
 * users with a real-user count, loading and empty states, and unread updates.
 */
package com.jieli.remarry.ui.message.callback;

import com.jieli.remarry.ui.message.entity.User;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface RecentContactsView {

    /**
     * 没有数据
     */
    void showEmpty();

    /**
     * 会话列表
     */
    void setRecentContacts(List<RecentContact> recentContacts);

    /**
     * 在线的聊天用户列表
     *
     * @param users 在线用户列表
     * @param cnt   在线真实用户数
     */
    void setUserList(List<User> users, int cnt);

    /**
     * 加载中
     */
    void showLoading();

    /**
     * 加载完成
     */
    void hideLoading();

    /**
     * 重新加载会话列表和在线列表
     */
    void onRefresh();

    /**
     * Receives an unread total as a value, while refreshUnread below passes none.
     */
    void setUnreadCount(int unreadCount);

    /**
     * 刷新未读消息数量
     */
    void refreshUnread();
}
