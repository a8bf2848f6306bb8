/*
 * Builds message bodies for sending and turns received attachment JSON back into attachments. The
 * build methods set type, data and the optional myMsgContent extension. parseAttachment reads the
 * JSON into CustomMsgEntity, and createAttachment picks the subclass by type and calls setEntity,
 * which parses data.
 */
package com.jieli.remarry.im.custom.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jieli.remarry.im.custom.attachment.BaseCustomAttachment;
import com.jieli.remarry.im.custom.attachment.CustomMsgEntity;
import com.jieli.remarry.im.custom.attachment.ExpressAttachment;
import com.jieli.remarry.im.custom.attachment.NormalAttachment;
import com.jieli.remarry.im.custom.attachment.QAnswerAttachment;

import java.util.HashMap;

/**
 * 生成自定义消息体，并把消息体（附件 JSON）解析成对应的附件。
 */
public class CustomMessageFactory {

    /**
     * 文本消息
     */
    public static CustomMsgEntity buildTextContent(String text) {
        // Text bodies get no ext map, since build receives a null myMsgContent.
        return build(CustomMsgEntity.TYPE_TEXT, text, null);
    }

    /**
     * 表态（喜欢）消息
     *
     * @param objMsgContent 对方看到的内容
     * @param myMsgContent  自己看到的内容
     */
    public static CustomMsgEntity create(String objMsgContent, String myMsgContent) {
        return build(CustomMsgEntity.TYPE_DECLARE, objMsgContent, myMsgContent);
    }

    /**
     * 问答答复消息，两个内容都是 QAnswerAttachment.Content 的 JSON
     */
    public static CustomMsgEntity createAnswerQuestionContent(String objMsgContent, String myMsgContent) {
        return build(CustomMsgEntity.TYPE_ANSWER_QUESTION, objMsgContent, myMsgContent);
    }

    /**
     * 表态结果消息，两个内容都是 ExpressAttachment.Content 的 JSON
     */
    public static CustomMsgEntity createAnswerExpressContent(String objMsgContent, String myMsgContent) {
        return build(CustomMsgEntity.TYPE_ANSWER_EXPRESS, objMsgContent, myMsgContent);
    }

    private static CustomMsgEntity build(int type, String data, String myMsgContent) {
        CustomMsgEntity entity = new CustomMsgEntity();
        entity.type = type;
        entity.data = data;
        // ext stays null when there is no own-view content; for example, create("hi", "me") gives
        // type 1, data "hi" and ext {"myMsgContent":"me"}.
        if (myMsgContent != null) {
            entity.ext = new HashMap<>();
            entity.ext.put("myMsgContent", myMsgContent);
        }
        return entity;
    }

    /**
     * 按类型生成附件：2 问答答复，3 表态结果，其它都是文字内容
     */
    public static BaseCustomAttachment createAttachment(CustomMsgEntity entity) {
        BaseCustomAttachment attachment;
        switch (entity.type) {
            case CustomMsgEntity.TYPE_ANSWER_QUESTION:
                attachment = new QAnswerAttachment();
                break;
            case CustomMsgEntity.TYPE_ANSWER_EXPRESS:
                attachment = new ExpressAttachment();
                break;
            // Types 0 and 1, the local types -5, -7 and -8, and any unknown type all keep data as
            // text.
            default:
                attachment = new NormalAttachment();
                break;
        }
        attachment.setEntity(entity);
        return attachment;
    }

    /**
     * 解析附件 JSON，为空或格式不对时返回 null
     */
    public static BaseCustomAttachment parseAttachment(String json) {
        // Null or empty input returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            CustomMsgEntity entity = new Gson().fromJson(json, CustomMsgEntity.class);
            // Gson yields null for input such as the literal null, and that is returned as null
            // rather than passed to createAttachment.
            return entity == null ? null : createAttachment(entity);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
