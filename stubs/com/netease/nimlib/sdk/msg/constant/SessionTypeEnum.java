// Stand-in for the NIM instant-messaging SDK's SessionTypeEnum: only one-to-one chats.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
