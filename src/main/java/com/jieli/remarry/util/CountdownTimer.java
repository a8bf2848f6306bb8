/*
 * Counts down whole seconds on the main thread by reposting a message to itself every second. It
 * reports each remaining value to the listener, then signals completion. start and
 * startWithSeconds reset and begin the sequence, and stop cancels every pending message.
 */
package com.jieli.remarry.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 倒计时
 */
public class CountdownTimer implements android.os.Handler.Callback {
    private static final int MSG_WHAT = 1;
    private static final int MSG_FINISH = 2;

    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private boolean running = false;
    private long remainingSeconds = 60;
    private CountdownListener listener;

    /**
     * 1分钟倒计时
     */
    public CountdownTimer() {
    }

    public CountdownTimer(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * 开始
     */
    public void start() {
        startWithSeconds(60);
    }

    public void startWithSeconds(long seconds) {
        if (running) {
            stop();
        }
        running = true;
        remainingSeconds = seconds;
        // The first message runs at once. So startWithSeconds(3) calls onTick(2) immediately, then
        // onTick(1) and onTick(0) a second apart; one more second later the count is 0 and
        // onFinish follows.
        handler.sendEmptyMessage(MSG_WHAT);
    }

    /**
     * 停止计时
     */
    public void stop() {
        // Removing all messages also drops a pending finish message, so stop prevents onFinish as
        // well as further ticks.
        handler.removeCallbacksAndMessages(null);
        running = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT:
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    handler.sendEmptyMessageDelayed(MSG_WHAT, 1000);
                    if (listener != null) {
                        listener.onTick(remainingSeconds);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_FINISH);
                }
                break;
            case MSG_FINISH:
                if (listener != null) {
                    listener.onFinish();
                }
                break;
        }
        return false;
    }

    public interface CountdownListener {
        void onTick(long remainingSeconds);

        void onFinish();
    }
}
