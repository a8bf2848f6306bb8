/*
 * Event carrying a boolean flag and an optional message; the one-argument constructor leaves
 * message null.
 */
package com.jieli.remarry.event;

/**
 * 标志与消息事件
 */
public class FlagMessage {
    private boolean flag;
    private String message;

    public FlagMessage(boolean flag) {
        this.flag = flag;
    }

    public FlagMessage(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }

    public boolean getFlag() {
        return flag;
    }
}
