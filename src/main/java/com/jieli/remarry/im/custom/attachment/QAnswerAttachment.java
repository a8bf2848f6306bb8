/*
 * Parses a type-2 body's data into a title and a list of question-answer pairs; malformed JSON
 * leaves content null instead of throwing.
 */
package com.jieli.remarry.im.custom.attachment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问答答复（type 2）。entity.data 与 ext 中的 "myMsgContent" 都是 Content 的 JSON：
 * {"title":"...","qAs":[{"q":"...","a":"..."}]}
 */
public class QAnswerAttachment extends BaseCustomAttachment {

    public Content content;

    @Override
    protected void parseData(String data) {
        try {
            content = new Gson().fromJson(data, Content.class);
        } catch (JsonParseException e) {
            // Callers must check content for null before reading its list.
            content = null;
        }
    }

    public static class Content implements Serializable {
        public String title;
        /**
         * Reads the list from either "qAs" or "QAs"; on writing, Gson uses "qAs".
         */
        @SerializedName(value = "qAs", alternate = {"QAs"})
        public ArrayList<MsgQa> QAs;
    }

    /**
     * 一个问题和所选的答案
     */
    public static class MsgQa implements Serializable {
        public String q;
        public String a;
    }
}
