/*
 * An IMMessage held only in memory. It has no session, sender or text, and it always reports the
 * custom type. Its attachment, status, push text and local extension sit in plain fields that the
 * setters replace. Its id and time are fixed when the object is made.
 */
package com.jieli.remarry.im.custom.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/**
 * 只在本地显示、不经过 IM 收发的自定义消息，例如聊天页里模拟的提问。
 */
public class CustomMessage implements IMMessage {
    /**
     * A fresh random id is made per instance, so each local message gets its own id.
     */
    private final String uuid = UUID.randomUUID().toString();
    /**
     * Creation time in milliseconds; it never changes afterwards.
     */
    private final long time = System.currentTimeMillis();
    /**
     * Starts as success; only setStatus changes it.
     */
    private MsgStatusEnum status = MsgStatusEnum.success;
    private MsgAttachment attachment;
    private CustomMessageConfig config = new CustomMessageConfig();
    private String pushContent;
    private Map<String, Object> localExtension;

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public String getFromAccount() {
        // With a null sender, CustomMessageHelper.isPeerAccount treats this message as the peer's,
        // since isSelfAccount(null) is false.
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.custom;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExtension = localExtension;
    }
}
