// Stand-in for the NIM instant-messaging SDK's CustomMessageConfig: whether a message may raise a
// push notification on the receiving side.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enablePush = true;
}
