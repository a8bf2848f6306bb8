// Stand-in for the NIM instant-messaging SDK's MsgAttachment: the app's own content of a custom
// message. toJson gives the text the server stores; MsgAttachmentParser turns it back.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
