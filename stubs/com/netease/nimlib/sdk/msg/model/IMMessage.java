// Stand-in for the NIM instant-messaging SDK's IMMessage: one chat message as the client sees it.
// getLocalExtension is kept on this device only; MsgService.updateIMMessage stores it.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {

    String getUuid();

    /** The other side of the chat: the receiver of a sent message, the sender of a received one. */
    String getSessionId();

    String getFromAccount();

    MsgTypeEnum getMsgType();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    /** The plain text of the message. */
    String getContent();

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    long getTime();

    CustomMessageConfig getConfig();

    String getPushContent();

    void setPushContent(String pushContent);

    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> localExtension);
}
