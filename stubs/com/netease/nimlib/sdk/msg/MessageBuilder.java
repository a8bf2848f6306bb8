// Stand-in for the NIM instant-messaging SDK's MessageBuilder: a custom message to send, and the
// empty message used as the anchor of a history query (time 0 means "from the newest").
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.server.IMMessageImpl;

import java.util.UUID;

public class MessageBuilder {

    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessageImpl msg = new IMMessageImpl();
        msg.setSessionId(sessionId);
        msg.setMsgType(MsgTypeEnum.undef);
        msg.setTime(time);
        return msg;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        IMMessageImpl msg = new IMMessageImpl();
        msg.setUuid(UUID.randomUUID().toString());
        msg.setSessionId(sessionId);
        msg.setMsgType(MsgTypeEnum.custom);
        msg.setStatus(MsgStatusEnum.sending);
        msg.setContent(content);
        msg.setAttachment(attachment);
        msg.setTime(System.currentTimeMillis());
        return msg;
    }
}
