// Stand-in for the NIM instant-messaging SDK's MsgAttachmentParser: the app's parser of the
// attachment text, registered with MsgService.registerCustomAttachmentParser.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
