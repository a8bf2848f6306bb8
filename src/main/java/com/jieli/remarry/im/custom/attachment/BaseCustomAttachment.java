/*
 * Base for custom attachments: setEntity stores the body and lets the subclass parse its data, and
 * toJson writes the whole body back unchanged, whatever send is.
 */
package com.jieli.remarry.im.custom.attachment;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件。entity 是收发的消息体，子类把 entity.data 解析成各自的内容。
 */
public abstract class BaseCustomAttachment implements MsgAttachment {

    /**
     * Assigning this directly skips parseData.
     */
    public CustomMsgEntity entity = new CustomMsgEntity();

    /**
     * 设置消息体并解析出内容
     */
    public void setEntity(CustomMsgEntity entity) {
        this.entity = entity;
        parseData(entity.data);
    }

    protected abstract void parseData(String data);

    @Override
    public String toJson(boolean send) {
        return new Gson().toJson(entity);
    }
}
