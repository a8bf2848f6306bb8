// Stand-in for the NIM instant-messaging SDK's RecentContact: one chat in the recent list, with
// its last message and the count of messages from the contact not yet read.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface RecentContact {

    String getContactId();

    /** Sender of the last message. */
    String getFromAccount();

    /** Text of the last message. */
    String getContent();

    /** Attachment of the last message. */
    MsgAttachment getAttachment();

    /** Time of the last message. */
    long getTime();

    int getUnreadCount();
}
