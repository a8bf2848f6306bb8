package com.jieli.remarry.im;

/**
 * Interface definition for a callback to be invoked when received message.
 */
public interface NotifyCallback {

    /**
     * 消息接收之前
     */
    void onReceiveStart();

    /**
     * 消息接收结束
     */
    void onReceiveEnd();

}
