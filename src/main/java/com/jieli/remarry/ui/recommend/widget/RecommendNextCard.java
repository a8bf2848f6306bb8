/*
 * Card for the locked part of a recommendation, showing the first locked picture as an avatar, a
 * countdown and a button that opens the payment screen. setData stores the LockedData and the
 * seconds, then starts the Handler tick. Each tick decrements the shared countdownSeconds until it
 * reaches zero, then clears the text and broadcasts "refresh_data". updateViewData loads the
 * picture at most once per view, and notifyPictureClick passes that picture's URL to the
 * HeaderStateCallback set through setCallback. Detaching from the window cancels any pending tick.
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
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.TimeFormatUtils;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.recommend.entity.LockedData;
import com.jieli.remarry.util.ImageUrlUtil;

public class RecommendNextCard extends LinearLayout implements View.OnClickListener {

    private final static String TAG = RecommendNextCard.class.getName();

    private Context context;

    private ScrollView scrollView;

    private LinearLayout contentLayout;

    private FrameLayout bottomLayout;

    private ImageView avatarView;

    private TextView countDownText;

    private Button openMemberButton;

    private long countdownSeconds;

    private LockedData lockedData;

    /**
     * This flag is set on the first updateViewData call even when no picture gets loaded. Because
     * setData never resets it, a later call made after new data arrives does nothing.
     */
    private boolean viewUpdated = false;

    private RecommendCard.HeaderStateCallback callback;

    public RecommendNextCard(Context context) {
        this(context, null);
    }

    public RecommendNextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.item_recommend_next, this);
        scrollView = (ScrollView) findViewById(R.id.scroll_content);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        bottomLayout = (FrameLayout) findViewById(R.id.layout_bottom);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        openMemberButton = (Button) findViewById(R.id.btn_open_member);
        openMemberButton.setOnClickListener(this);
        // Runs after layout, so the heights read below are measured values rather than zero.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                int offsetHeight = DensityUtils.dp2px(RecommendNextCard.this.context, 179.0F);
                int contentHeight = contentLayout.getHeight();
                int containerHeight = scrollView.getHeight();
                int bottomHeight = 0;
                // Sizes the bottom area to the 179dp offset plus any space left below the content.
                // Example: with a 1000px container, 800px of content and a 500px offset, the
                // result is 700px. If the content is taller than the container, only the offset is
                // used.
                if ((containerHeight - contentHeight) < 0) {
                    bottomHeight = offsetHeight;
                } else {
                    bottomHeight = offsetHeight + containerHeight - contentHeight;
                }
                LayoutParams layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
                layoutParams.height = bottomHeight;
                bottomLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Any pending tick is cleared before a new one is posted, so repeated setData calls keep a
     * single tick chain. The current value is drawn at once and first decremented a second later.
     */
    private void startCountDown() {
        handler.removeMessages(30583);
        handler.sendEmptyMessageDelayed(30583, 1000);
        setTime(countdownSeconds);
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent("refresh_data");
        context.sendBroadcast(intent);
    }

    private void setTime(long timeOfLong) {
        String timeStr = TimeFormatUtils.formatTime(timeOfLong * 1000);
        if (!TextUtils.isEmpty(timeStr)) {
            timeStr = timeStr.replace(":", "：");
            countDownText.setText(timeStr);
        }
    }

    /**
     * Only the first picture is used. An empty URL skips loading and leaves whatever the avatar
     * already shows.
     */
    public void updateViewData() {
        if (viewUpdated) return;
        Log.d(TAG, "updateViewData");
        viewUpdated = true;
        if (lockedData == null) return;
        if (lockedData.pictures == null || lockedData.pictures.isEmpty()) return;
        String imageUrl = lockedData.pictures.get(0).pictureUrl;
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = ImageUrlUtil.buildImageUrl(imageUrl, 6);
            ImageLoader.getInstance().displayImage(context, imageUrl, avatarView, R.drawable.img_default_bg, 40);
        }
    }

    public void setData(LockedData lockedData, long countdownSeconds) {
        this.lockedData = lockedData;
        this.countdownSeconds = countdownSeconds;
        startCountDown();
    }

    /**
     * This checks the callback and the picture list but not lockedData itself, so it must follow a
     * setData call with non-null data.
     */
    public void notifyPictureClick() {
        if (callback != null && lockedData.pictures != null && !lockedData.pictures.isEmpty()) {
            callback.onPictureUrl(lockedData.pictures.get(0).pictureUrl);
        }
    }

    /**
     * Only the open-member button is handled. It launches PayProductActivity with a
     * pay_request_from extra of 1004.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_open_member://开通会员
                intent = new Intent(context, PayProductActivity.class);
                intent.putExtra("pay_request_from", 1004);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(30583);
    }

    // 30583: one-second countdown tick
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30583:
                    if (context != null) {
                        try {
                            // Follows the same countdown rule as the member card: it broadcasts
                            // and stops on the tick that reaches 0. A start of 0 or less goes
                            // negative and stops silently, and any exception also cancels pending
                            // ticks.
                            --countdownSeconds;
                            if (0 < countdownSeconds) {
                                setTime(countdownSeconds);
                                handler.sendEmptyMessageDelayed(30583, 1000);
                            } else if (0 == countdownSeconds) {
                                handler.removeMessages(30583);
                                countDownText.setText("");
                                sendRefreshBroadcast();
                            }
                        } catch (Exception e) {
                            handler.removeMessages(30583);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Without a callback set here, notifyPictureClick does nothing.
     */
    public void setCallback(RecommendCard.HeaderStateCallback callback) {
        this.callback = callback;
    }
}
