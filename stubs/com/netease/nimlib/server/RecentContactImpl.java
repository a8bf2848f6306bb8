// Stand-in for the NIM instant-messaging SDK's own class behind RecentContact: a snapshot that the
// in-process server (NimServer) derives from an account's messages.
package com.netease.nimlib.server;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * Every field is fixed when the contact is built, and there are no setters, unlike the SDK's
 * RecentContact, which also lets a caller set a tag and an extension.
 */
class RecentContactImpl implements RecentContact {
    private final String contactId;
    private final String fromAccount;
    private final String content;
    private final MsgAttachment attachment;
    private final long time;
    private final int unreadCount;

    RecentContactImpl(String contactId, String fromAccount, String content, MsgAttachment attachment,
                      long time, int unreadCount) {
        this.contactId = contactId;
        this.fromAccount = fromAccount;
        this.content = content;
        this.attachment = attachment;
        this.time = time;
        this.unreadCount = unreadCount;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }
}
