/*
 * Card view that shows a grid of visible users from a RecommendData and a countdown taken from its
 * remainSeconds. setUserVo stores the data and rebinds, which restarts the Handler tick. Each tick
 * decrements the shared countdownSeconds field, redraws the time and reschedules itself. When the
 * count reaches zero it clears the text and broadcasts a "refresh_data" intent instead. Detaching
 * from the window cancels any pending tick.
 */
package com.jieli.remarry.ui.recommend.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.TimeFormatUtils;
import com.jieli.remarry.base.widget.AtMostGridView;
import com.jieli.remarry.ui.recommend.adapter.MemberMatchAdapter;
import com.jieli.remarry.ui.recommend.entity.RecommendData;

public class RecommendMemberNextCard extends LinearLayout {

    private Context context;

    private TextView countDownText;

    private AtMostGridView dataGrid;

    private MemberMatchAdapter adapter;

    private RecommendData recommendData;

    private long countdownSeconds;

    public RecommendMemberNextCard(Context context) {
        this(context, null);
    }

    public RecommendMemberNextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_recommend_member_next, this);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        dataGrid = (AtMostGridView) findViewById(R.id.gv_data);
    }

    /**
     * Pending ticks are removed before a new one is sent, so a rebind never leaves two tick chains
     * running against the same counter. The time is drawn at once, and the first decrement comes
     * one second later.
     */
    private void bindData() {
        if (recommendData != null) {
            countdownSeconds = recommendData.remainSeconds;
            handler.removeMessages(30583);
            handler.sendEmptyMessageDelayed(30583, 1000);
            setTime(countdownSeconds);
            adapter = new MemberMatchAdapter(context, recommendData.visible);
            dataGrid.setAdapter(adapter);
        }
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("refresh_data");
        context.sendBroadcast(intent);
    }

    /**
     * Converts seconds to milliseconds for TimeFormatUtils; for example, 90 seconds becomes 90000.
     * ASCII colons are swapped for full-width ones, and an empty result leaves the previous text
     * unchanged.
     */
    private void setTime(long timeOfLong) {
        String timeStr = TimeFormatUtils.formatTime(timeOfLong * 1000);
        if (!TextUtils.isEmpty(timeStr)) {
            timeStr = timeStr.replace(":", "：");
            countDownText.setText(timeStr);
        }
    }

    /**
     * setUserVo must have run with non-null data first, because the adapter is created only in
     * bindData.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(30583);
    }

    public void setUserVo(RecommendData userData) {
        this.recommendData = userData;
        bindData();
    }

    // 30583: one-second countdown tick
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30583:
                    if (context != null) {
                        try {
                            // Example: starting from 2, the first tick makes 1 and reschedules.
                            // The second tick makes 0, clears the text and broadcasts. A start
                            // value of 0 or less goes negative and stops without broadcasting.
                            --countdownSeconds;
                            Log.d("RecommendMemberNextCard", String.valueOf(countdownSeconds));
                            if (0 < countdownSeconds) {
                                setTime(countdownSeconds);
                                handler.sendEmptyMessageDelayed(30583, 1000);
                            } else if (0 == countdownSeconds) {
                                handler.removeMessages(30583);
                                countDownText.setText("");
                                sendRefreshBroadcast();
                            }
                        } catch (Exception e) {
                            Log.d("ex", e.toString());
                            handler.removeMessages(30583);
                        }
                    }
                    break;
            }
        }
    };
}
