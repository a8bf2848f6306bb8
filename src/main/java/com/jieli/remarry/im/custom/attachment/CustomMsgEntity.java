package com.jieli.remarry.im.custom.attachment;

import java.io.Serializable;
import java.util.Map;

/**
 * 自定义消息体，即附件的 JSON：{"type":0,"data":"...","ext":{"myMsgContent":"..."}}
 * <p>
 * type 0 文本，1 表态（喜欢），2 问答答复，3 表态结果；-5、-7、-8 只在本地使用（待回答的问题、锁定、提示）。
 * data 是对方看到的内容：type 0/1 是文字，type 2/3 是内容的 JSON。ext 里的 "myMsgContent" 是发送者自己看到的内容。
 */
public class CustomMsgEntity implements Serializable {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_DECLARE = 1;
    public static final int TYPE_ANSWER_QUESTION = 2;
    public static final int TYPE_ANSWER_EXPRESS = 3;

    public int type;
    public String data;
    public Map<String, String> ext;
}
