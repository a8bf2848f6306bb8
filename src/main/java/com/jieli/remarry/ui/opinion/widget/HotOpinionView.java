/*
 * Shows one question's hot opinions as a row of cards in a horizontal scroller, with a trailing
 * "look more" tile whenever there is more than one point. bindQuestion either rebinds the existing
 * card holders in place, restoring the question's saved scroll offset, or rebuilds the whole row;
 * bindItem fills each card and may attach a looping guide arrow and tip, held in static fields
 * shared by every instance. On release, onTouchEvent posts a message to scrollHandler, which polls
 * scrollX, saves it into the question and sets scrolledRight once scrolling rests at the right
 * edge. A later leftward drag past the touch slop while scrolledRight is set posts one
 * OpinionQuery event per gesture.
 */
package com.jieli.remarry.ui.opinion.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.event.OpinionQuery;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.opinion.adapter.OpinionMessageViewHolder;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQuestionEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;
import com.jieli.remarry.ui.opinion.voice.VoicePlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 观点列表中更多的显示热点观点，支持水平左右滚动。
 */
public class HotOpinionView extends HorizontalScrollView {

    /**
     * Static, so one guide arrow, tip and guided entity are shared across all instances; bindItem
     * creates them and dismissGuide removes and nulls them.
     */
    private static ImageView guideArrowView;
    private static ImageView guideTipView;
    private static OpinionEntity guideEntity;

    /**
     * One holder per card, in the same order as question.points; reused only while the point count
     * stays the same.
     */
    private ArrayList<HotOpinionItemHolder> holders = new ArrayList<>();
    private LinearLayout contentLayout;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Replaced on every bindQuestion and used by bindItem to start the voice part of each card.
     */
    private VoicePlayer itemBinder;
    private OpinionQuestionEntity.Question question;

    /**
     * True for zero or one point; it turns off the guide, the right-edge polling and the "look
     * more" tile, and selects the wider single-card size.
     */
    private boolean singlePoint = false;

    /**
     * Largest scrollX; 0 means not yet measured, and onTouchEvent recomputes it on the first move
     * while it is 0.
     */
    private int totalWidth;
    /**
     * Scroll position seen by the previous poll; the edge test compares this recorded value, not
     * the current scrollX.
     */
    private int lastScrollX = 0;
    /**
     * Consecutive polls found at or beyond the right edge; at 2 the row counts as scrolled right.
     */
    private int stuckCount = 0;
    /**
     * Polls in which scrollX had not changed; polling stops once this has reached 4.
     */
    private int idleCount = 0;

    /**
     * Marks this view's polling messages; handleMessage ignores every other what.
     */
    private int scrollMsgWhat = -9983761;
    /**
     * Set once two consecutive polls find the row at the right edge; cleared by any poll away from
     * it and by bindQuestion.
     */
    private boolean scrolledRight = false;
    // 抬手后轮询滚动位置，判断是否已滚动到最右端
    Handler scrollHandler = new Handler() {

        // Only the first message, posted from ACTION_UP, carries the question; later polls carry
        // none, so this field keeps it between polls.
        public OpinionQuestionEntity.Question pendingQuestion;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == scrollMsgWhat) {
                Log.d("HotOpinionView", "HotOpinionView-lastX: " + lastScrollX);
                if (msg.obj != null) {
                    pendingQuestion = (OpinionQuestionEntity.Question)msg.obj;
                }
                // At the edge the first hit re-polls after 50 ms; a second consecutive hit stops
                // polling and drops the pending question.
                if (lastScrollX >= totalWidth) {
                    stuckCount++;
                    if (stuckCount == 2) {
                        stuckCount = 0;
                        scrolledRight = true;
                        pendingQuestion = null;
                        Log.d("HotOpinionView", "HotOpinionView-isScrollRight: " + scrolledRight);
                    } else {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMsgWhat), 50);
                        lastScrollX = getScrollX();
                    }
                } else {
                    // Away from the edge, polling continues every 20 ms until the scroll has been
                    // still for 4 polls; each poll saves the position into the question so
                    // rebinding can restore it.
                    stuckCount = 0;
                    if (idleCount < 4) {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMsgWhat), 20);
                    } else {
                        idleCount = 0;
                    }
                    if (lastScrollX == getScrollX()) {
                        idleCount++;
                    }
                    lastScrollX = getScrollX();
                    scrolledRight = false;
                    if (pendingQuestion != null) {
                        pendingQuestion.lastScrollX = lastScrollX;
                    }
                }
            }
        }
    };

    public HotOpinionView(Context context) {
        this(context, null);
    }

    public HotOpinionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HotOpinionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Minimum leftward drag, in pixels, that counts as a swipe past the end.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Row position from bindQuestion, sent with the OpinionQuery event.
     */
    private int questionPos;

    /**
     * Acts only when arrow, tip and entity are all set. The listener is cleared so onAnimationEnd
     * stops restarting the loop, and the tip's tag gives the card layout both views were added to.
     * It runs before a new guide is made, on a tip click and on every touch move.
     */
    public static void dismissGuide() {
        if (guideArrowView != null && guideEntity != null && guideTipView != null) {
            guideEntity.isGuide = false;
            Animation animation = guideArrowView.getAnimation();
            if (animation != null) {
                animation.cancel();
                animation.setAnimationListener(null);
            }
            guideArrowView.setVisibility(GONE);
            guideTipView.setVisibility(GONE);
            ViewGroup viewGroup = (ViewGroup) guideTipView.getTag();
            viewGroup.removeView(guideArrowView);
            viewGroup.removeView(guideTipView);
            guideEntity = null;
            guideArrowView = null;
            guideTipView = null;
        }
    }

    private void bindItem(HotOpinionItemHolder holder, OpinionEntity entity, OnClickListener clickListener) {
        OpinionViews.loadAvatar(context, holder.avatarView, entity.avatar, entity.gender, entity.uid);
        holder.nickNameView.setText(entity.nickname);
        OpinionViews.setAvatarClickListener(context, holder.nickNameView, entity.uid, entity.gender);
        OpinionViews.setPraiseState(context, holder.praiseView, entity);
        ImageLoader.getInstance().displayImage(context, entity.avatar, holder.avatarView);

        holder.ageView.setText(context.getString(R.string.tv_age, String.valueOf(entity.age)));
        OpinionViews.setAvatarClickListener(context, holder.ageView, entity.uid, entity.gender);

        holder.praiseView.setTag(entity);
        holder.praiseView.setOnClickListener(clickListener);

        // Card width minus 16 dp padding on each side; on a 1080 px screen at density 3:
        // (int)(831.6 - 96) = 735.
        int width = (int) (DensityUtils.getScreenWidth(context) * 0.77f - DensityUtils.dp2px(context, 16 * 2));
        itemBinder.startPlay(holder, entity, 2, width);

        if (!singlePoint) {
            // The guide appears only on multi-point rows, either for an entity already marked as
            // guided (a rebound row) or for an animating question while the preference is still
            // on; clearing the preference keeps it from showing a second time.
            if (entity.isGuide || (question.isAnim && CommonPrefs.getInstance().isOpinionScrollGuide())) {
                // Removes any guide still showing in any instance before this one takes over the
                // static fields.
                dismissGuide();
                guideEntity = entity;
                guideEntity.isGuide = true;
                CommonPrefs.getInstance().setOpinionScrollGuide(false);

                guideArrowView = new ImageView(context);
                guideArrowView.setImageResource(R.mipmap.arrow_scroll_to_opinion_detail_guide);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp.rightMargin = DensityUtils.dp2px(context, 16);
                holder.contentLayout.addView(guideArrowView, lp);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_to_left);
                // The arrow waits 1000 ms, then loops, because onAnimationEnd resets and restarts
                // the same animation.
                animation.setStartOffset(1000);
                guideArrowView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation.reset();
                        animation.setAnimationListener(this);
                        animation.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                guideTipView = new ImageView(context);
                guideTipView.setImageResource(R.mipmap.tip_scroll_to_opinion_detail_guide);
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                lp2.topMargin = DensityUtils.dp2px(context, 42);
                holder.contentLayout.addView(guideTipView, lp2);
                // Stores the parent so dismissGuide can remove both guide views without holding a
                // reference to the holder.
                guideTipView.setTag(holder.contentLayout);
                guideTipView.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dismissGuide();
                    }
                });
            }
        }
    }

    /**
     * A null or empty question returns at once and leaves the previous content and scroll state in
     * place.
     */
    public void bindQuestion(int pos, VoicePlayer viewBinder,
                             OpinionQuestionEntity.Question question, OnClickListener clickListener) {
        if (question == null || question.points == null || question.points.isEmpty()) {
            return;
        }
        questionPos = pos;
        itemBinder = viewBinder;
        this.question = question;
        scrolledRight = false;
        lastScrollX = 0;
        singlePoint = question.points.size() <= 1;
        // Same number of cards: rebind each holder to the point at the same index instead of
        // inflating new views.
        if (!holders.isEmpty() && holders.size() == question.points.size()) {
            int size = holders.size();
            for (int i = 0; i < size; i++) {
                HotOpinionItemHolder holder = holders.get(i);
                OpinionEntity entity = question.points.get(i);
                bindItem(holder, entity, clickListener);
            }
            if (!singlePoint) {
                // totalWidth is the largest scrollX: the content width minus the screen width (the
                // scroll range leaves out the 16 dp left margin). Example at density 3 with three
                // 831 px cards (30 px margins) and a 180 px tile: 2763 - 1080 = 1683.
                totalWidth = contentLayout.getWidth()
                        - DensityUtils.getScreenWidth(context);
                // If the saved offset is already at the edge, a leftward drag can fire the event
                // without waiting for a new poll.
                if (question.lastScrollX >= totalWidth) {
                    scrolledRight = true;
                }
                Log.d("HotOpinionView", "HotOpinionView-lastScrollX-totalWidth: " + question.lastScrollX + "-" + totalWidth);
                scrollTo(question.lastScrollX, 0);
            }
            contentLayout.setTag(pos);
        } else {
            // The new layout is not measured yet, so totalWidth returns to 0 and is measured on
            // the first touch move.
            totalWidth = 0;
            holders.clear();
            removeAllViews();
            contentLayout = new LinearLayout(getContext());
            contentLayout.setId(R.id.layout_hot_opinion_view);

            // On a 1080 px screen at density 3, a single card is 1080 - 162 = 918 px wide and a
            // multi-point card is (int)(1080 * 0.77) = 831 px.
            int smallWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 54);
            int largeWidth = (int) (DensityUtils.getScreenWidth(context) * 0.77f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(smallWidth, DensityUtils.dp2px(context, 212));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(largeWidth, DensityUtils.dp2px(context, 212));
            for (OpinionEntity entity : question.points) {
                // Each entity records the row it belongs to.
                entity.qPos = pos;
                // Inflated without a parent, so the card's size comes only from the layout params
                // passed to addView.
                View view = inflater.inflate(R.layout.item_opinion_layout, null);
                view.setBackgroundResource(R.drawable.bg_round_white);
                HotOpinionItemHolder holder = new HotOpinionItemHolder(view);
                if (holder != null) {
                    bindItem(holder, entity, clickListener);
                    holders.add(holder);
                }
                // The same params object serves every multi-point card, giving each a 10 dp gap on
                // its right.
                lp2.rightMargin = DensityUtils.dp2px(context, 10);
                if (singlePoint) {
                    contentLayout.addView(view, lp);
                } else {
                    contentLayout.addView(view, lp2);
                }
            }
            if (!singlePoint) {
                // Trailing "look more" tile, 60 dp wide and as tall as the cards.
                TextView tv = new TextView(getContext());
                tv.setBackgroundResource(R.mipmap.opinion_more_bg);
                tv.setText(R.string.opinion_look_more);
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(DensityUtils.dp2px(context, 8), 0, 0, 0);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                contentLayout.addView(tv, new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 60), DensityUtils.dp2px(context, 212)));
            }
            contentLayout.setTag(pos);
            // A tap on the row reaches the click listener, which can read the row position from
            // the tag.
            contentLayout.setOnClickListener(clickListener);
            LayoutParams lp3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp3.leftMargin = DensityUtils.dp2px(context, 16);
            addView(contentLayout, lp3);
        }
    }

    /**
     * Looks up the card's views once and hides its divider line, which is not shown in this row.
     */
    private class HotOpinionItemHolder extends OpinionMessageViewHolder {

        private FrameLayout contentLayout;
        private TextView nickNameView, ageView;
        private CommonBackgroundImageView avatarView;
        private TextView praiseView;
        private View divider;

        HotOpinionItemHolder(View itemView) {
            super(itemView);
            contentLayout = (FrameLayout) itemView.findViewById(R.id.layout_opinion_content);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            avatarView = (CommonBackgroundImageView) itemView.findViewById(R.id.iv_avatar);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
            divider = itemView.findViewById(R.id.v_line);
            divider.setVisibility(GONE);
        }
    }

    /**
     * Ensures only one event is posted per gesture; reset on ACTION_UP.
     */
    private boolean dragReported = false;

    private int touchSlop;

    /**
     * 0 means not yet recorded; it is set on the first move rather than on ACTION_DOWN.
     */
    private float touchDownX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {
                if (!singlePoint) {
                    // Starts right-edge polling 20 ms after release, passing the question so the
                    // poll can save the final offset.
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMsgWhat, question), 20);
                }
                dragReported = false;
                touchDownX = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (totalWidth == 0) {
                    // Lazily measures the scroll range once the row has been laid out.
                    totalWidth = contentLayout.getWidth()
                            - DensityUtils.getScreenWidth(context);
                    Log.d("HotOpinionView", "HotOpinionView-totalWidth: " + totalWidth);
                }
                if (touchDownX == 0) {
                    touchDownX = ev.getX();
                }
                if (scrolledRight && !dragReported) {
                    // Counts only leftward drags: for example, with a slop of 24 px, starting at x
                    // 600 and moving to 570 gives 30 ≥ 24 and posts the event.
                    if (touchDownX - ev.getX() >= touchSlop) {
                        dragReported = true;
                        EventBus.getDefault().post(new OpinionQuery(5, questionPos));
                    }
                }
                // Any drag hides the guide.
                dismissGuide();
                break;
            }
            default: {
                break;
            }
        }
        // Passing the event to HorizontalScrollView keeps normal scrolling and flinging.
        return super.onTouchEvent(ev);
    }

}
