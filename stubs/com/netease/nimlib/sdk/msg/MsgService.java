// Stand-in for the NIM instant-messaging SDK's MsgService: send, history, recent contacts, unread
// counts and the chatting account of the account logged in on this device. The work is done by the
// in-process messaging server com.netease.nimlib.server.NimServer.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.NimServer;

import java.util.List;

public class MsgService {

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.setAttachmentParser(parser);
    }

    /**
     * resend replaces this device's earlier copy of the same message.
     */
    public void sendMessage(IMMessage msg, boolean resend) {
        NimServer.send(msg, resend);
    }

    public void queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                   RequestCallbackWrapper<List<IMMessage>> callback) {
        NimServer.queryMessages(anchor, direction, limit, callback);
    }

    public void queryRecentContacts(RequestCallbackWrapper<List<RecentContact>> callback) {
        NimServer.queryRecentContacts(callback);
    }

    public void deleteChattingHistory(IMMessage msg) {
        NimServer.deleteMessage(msg);
    }

    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        NimServer.clearChattingHistory(account);
    }

    public void deleteRecentContact(RecentContact contact) {
        NimServer.deleteRecentContact(contact);
    }

    public void updateIMMessage(IMMessage msg) {
        NimServer.updateMessage(msg);
    }

    public int getTotalUnreadCount() {
        return NimServer.getTotalUnreadCount();
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimServer.clearUnreadCount(account);
    }

    /**
     * Null ends the chat.
     */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimServer.setChattingAccount(account);
    }
}
