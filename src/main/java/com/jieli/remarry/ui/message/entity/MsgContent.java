/*
 * Chat message wrapper whose type field takes one of the four TYPE_ constants and whose data and
 * oldContent fields hold text payloads.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class MsgContent extends BaseEntity {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ANSWER_QUESTION = 1;
    public static final int TYPE_MY_EXPRESS = 2;
    public static final int TYPE_EXPRESS_RESULT = 3;
    private static final long serialVersionUID = -4051921913262366854L;

    public int type;
    public String data;

    /** 旧版本聊天内容 */
    public String oldContent;


    /**
     * Starts as a TYPE_NORMAL message with empty strings, so a freshly built instance has no null
     * text fields.
     */
    public MsgContent() {
        type = TYPE_NORMAL;
        data = "";
        oldContent = "";
    }

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
