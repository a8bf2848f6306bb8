/*
 * Static wrappers over the NIM SDK's message services for one-to-one chats: clearing an account's
 * history, deleting a recent contact, and adding or removing a recent-contact observer; isLogin is
 * a shared flag that other classes set and read.
 */
package com.jieli.remarry.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * IM 登录状态与最近联系人的辅助方法
 */
public class ImHelper {

    /**
     * IM 是否已登录，由 ImManager 在登录和退出时设置
     */
    public static boolean isLogin;

    /**
     * 清空与该账号的聊天记录
     */
    public static void clearMessages(String account) {
        NIMClient.getService(MsgService.class).clearChattingHistory(account, SessionTypeEnum.P2P);
    }

    public static void deleteRecentContact(RecentContact contact) {
        NIMClient.getService(MsgService.class).deleteRecentContact(contact);
    }

    public static void registerRecentContactObserver(Observer<List<RecentContact>> observer) {
        // The boolean picks registering (true) or unregistering (false); unregistering takes the
        // same observer instance.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, true);
    }

    public static void unregisterRecentContactObserver(Observer<List<RecentContact>> observer) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, false);
    }
}
