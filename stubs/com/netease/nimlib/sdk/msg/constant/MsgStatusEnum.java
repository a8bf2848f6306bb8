// Stand-in for the NIM instant-messaging SDK's MsgStatusEnum: the send state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail
}
