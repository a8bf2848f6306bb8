// Stand-in for the NIM instant-messaging SDK's MsgTypeEnum: undef for the empty anchor message,
// custom for messages that carry an attachment.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef,
    custom
}
