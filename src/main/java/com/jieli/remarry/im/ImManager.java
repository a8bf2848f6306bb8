/*
 * A static front over the NIM SDK. init must run first; it registers the parser that turns stored
 * attach strings back into custom attachments. login records the account and sets
 * ImHelper.isLogin, which getUnreadCount reads; disconnectAll clears both. Every send goes through
 * one private path that builds a P2P custom message and its push text. Observers registered here
 * are also kept in lists, so release can drop them all at once.
 */
package com.jieli.remarry.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.remarry.im.custom.attachment.CustomMsgEntity;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 管理：初始化、登录登出、收发消息、历史记录、最近联系人、未读数和消息观察者。
 * 所有消息都是自定义消息，附件为 CustomMsgEntity。
 */
public class ImManager {

    private static final String TAG = ImManager.class.getSimpleName();

    /**
     * 当前用户的昵称，登录后设置，用于推送文案
     */
    public static String nickname;

    /**
     * 当前登录的 IM 账号，未登录时为 null
     */
    private static String account;

    /**
     * Only observers registered through this class are listed; duplicates are added once per call.
     */
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private static final List<Observer<IMMessage>> statusObservers = new ArrayList<>();

    public static void init(Context context) {
        NIMClient.init(context);
        // Pairs with CustomMessageFactory.createAttachment in send, so attachments written there
        // can be read back from stored and received messages.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new MsgAttachmentParser() {
            @Override
            public MsgAttachment parse(String attach) {
                return CustomMessageFactory.parseAttachment(attach);
            }
        });
    }

    public static void login(Context context, String accId, String token) {
        login(context, accId, token, null);
    }

    /**
     * @param callback 登录开始时 onReceiveStart，登录结束（无论成败）时 onReceiveEnd，可为 null
     */
    public static void login(Context context, final String accId, String token, final NotifyCallback callback) {
        if (callback != null) {
            callback.onReceiveStart();
        }
        NIMClient.getService(AuthService.class).login(new LoginInfo(accId, token), new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
                // Success needs both code 200 and no exception; any other result clears the
                // account and the flag, so getUnreadCount then returns 0.
                if (code == 200 && exception == null) {
                    account = accId;
                    ImHelper.isLogin = true;
                } else {
                    Log.w(TAG, "im login failed, code " + code);
                    account = null;
                    ImHelper.isLogin = false;
                }
                // Called in both branches, after the state above is set.
                if (callback != null) {
                    callback.onReceiveEnd();
                }
            }
        });
    }

    public static String getAccount() {
        return account;
    }

    /**
     * 退出登录：断开 IM，清除当前账号和聊天过滤
     */
    public static void disconnectAll() {
        // Clears the SDK's chatting account and IMReceiver's filter before logout, so neither
        // outlasts the session.
        exitChatting();
        NIMClient.getService(AuthService.class).logout();
        account = null;
        nickname = null;
        ImHelper.isLogin = false;
    }

    /**
     * 主界面销毁时调用：退出聊天状态，注销经由本类注册的观察者。IM 保持登录。
     */
    public static void release() {
        // Unregisters through the SDK and then empties the lists, so a later release does not
        // unregister the same observers again.
        exitChatting();
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        for (Observer<List<IMMessage>> observer : receiveObservers) {
            observe.observeReceiveMessage(observer, false);
        }
        receiveObservers.clear();
        for (Observer<IMMessage> observer : statusObservers) {
            observe.observeMsgStatus(observer, false);
        }
        statusObservers.clear();
    }

    /**
     * 发送文本消息
     *
     * @param objVip 对方是否是会员：不是会员时推送里不显示消息内容
     * @return 发出的消息
     */
    public static IMMessage sendTextMessage(String sessionId, boolean objVip, String text, CustomMsgEntity content) {
        return send(sessionId, objVip, text, content);
    }

    /**
     * 发送表态消息
     *
     * @param oldContent 消息的文字内容（旧版本显示的内容）
     */
    public static void sendDeclareMessage(String sessionId, boolean objVip, String oldContent, CustomMsgEntity content) {
        send(sessionId, objVip, oldContent, content);
    }

    /**
     * 生成并发送自定义消息（问答答复、表态结果）
     *
     * @return 发出的消息
     */
    public static IMMessage createCustomMessage(String sessionId, boolean objVip, String oldContent, CustomMsgEntity content) {
        // The three senders differ only in name and return; all build the message the same way in
        // send.
        return send(sessionId, objVip, oldContent, content);
    }

    private static IMMessage send(String sessionId, boolean objVip, String text, CustomMsgEntity content) {
        IMMessage msg = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, text,
                CustomMessageFactory.createAttachment(content));
        // A null or empty nickname becomes an empty string, so "null" never appears in the push
        // text.
        String name = TextUtils.isEmpty(nickname) ? "" : nickname;
        // For a VIP recipient the push shows the text: nickname "A" and text "hi" give "A: hi".
        // Otherwise it shows the name followed by a fixed new-message notice.
        msg.setPushContent(objVip ? name + ": " + text : name + "给你发来一条新消息");
        // false sends the message as new; sendMessage passes true to resend an existing one.
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
        return msg;
    }

    /**
     * 重发消息
     */
    public static void sendMessage(IMMessage msg) {
        NIMClient.getService(MsgService.class).sendMessage(msg, true);
    }

    /**
     * 查询与 anchor.getSessionId() 的聊天记录，结果按时间从旧到新
     */
    public static void pullMessageHistory(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                          RequestCallbackWrapper<List<IMMessage>> callback) {
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, direction, limit, callback);
    }

    public static void queryRecentContacts(RequestCallbackWrapper<List<RecentContact>> callback) {
        NIMClient.getService(MsgService.class).queryRecentContacts(callback);
    }

    /**
     * 删除本地的这条消息
     */
    public static void removeMessage(IMMessage msg) {
        NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
    }

    /**
     * 保存消息的状态和本地扩展字段
     */
    public static void updateMessage(IMMessage msg) {
        NIMClient.getService(MsgService.class).updateIMMessage(msg);
    }

    /**
     * 未读消息总数，未登录时为 0
     */
    public static int getUnreadCount() {
        // Without a login the SDK is not asked.
        if (!ImHelper.isLogin) {
            return 0;
        }
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /**
     * 进入与 sessionId 的聊天：这个账号的消息置为已读，也不再通知
     */
    public static void enterChatting(String sessionId) {
        // The SDK's chatting account and IMReceiver's own filter are set together; exitChatting
        // clears both.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, SessionTypeEnum.P2P);
        IMReceiver.setChattingAccount(sessionId);
    }

    public static void exitChatting() {
        NIMClient.getService(MsgService.class).setChattingAccount(null, SessionTypeEnum.P2P);
        IMReceiver.clearSessionFilter();
    }

    public static void registerReceiveObserver(Observer<List<IMMessage>> observer) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, true);
        // Listed so that release can unregister it later.
        receiveObservers.add(observer);
    }

    public static void unregisterReceiveObserver(Observer<List<IMMessage>> observer) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, false);
        receiveObservers.remove(observer);
    }

    public static void registerStatusObserver(Observer<IMMessage> observer) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(observer, true);
        statusObservers.add(observer);
    }

    public static void unregisterStatusObserver(Observer<IMMessage> observer) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(observer, false);
        statusObservers.remove(observer);
    }
}
