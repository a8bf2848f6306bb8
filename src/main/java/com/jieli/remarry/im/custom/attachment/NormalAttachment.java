/*
 * Keeps the body's data as plain text without parsing, for every type the factory does not route
 * elsewhere.
 */
package com.jieli.remarry.im.custom.attachment;

/**
 * 文字内容的附件：文本、表态（喜欢）、提示等，content 即 entity.data。
 */
public class NormalAttachment extends BaseCustomAttachment {

    public String content;

    @Override
    protected void parseData(String data) {
        content = data;
    }
}
