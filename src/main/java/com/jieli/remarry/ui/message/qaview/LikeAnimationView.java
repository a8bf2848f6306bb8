/*
 * Shows a one-shot "like" overlay inside a given parent. The constructor inflates the layout and
 * attaches it at once. showTip then starts five heart flights together, each hidden when it ends,
 * reveals the tip with a pulsing icon at 2160 ms, and detaches everything at 5500 ms. The
 * parentView field is shared: remove clears it, so showTip must run while the overlay is still
 * attached.
 */
package com.jieli.remarry.ui.message.qaview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;

public class LikeAnimationView {

    /**
     * Parent holding the overlay; remove sets it to null, so non-null means rootView is still
     * attached.
     */
    private ViewGroup parentView;
    private Context context;

    /**
     * Inflated without a parent, so the XML root's layout attributes are not applied and addView
     * in initViews gives it the parent's default params.
     */
    private View rootView;

    private ViewGroup tipLayout;
    private ImageView tipIcon;
    private TextView tipText;
    private ImageView heartIcon1, heartIcon2, heartIcon3, heartIcon4, heartIcon5;

    /**
     * The layout is attached here, before showTip is ever called.
     */
    public LikeAnimationView(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;

        rootView = LayoutInflater.from(this.context).inflate(R.layout.qa_each_like_layout, null);
        initViews();
    }


    /**
     * Finds the children in rootView, then adds rootView to parentView, which must be non-null
     * here.
     */
    private void initViews() {
        tipLayout = rootView.findViewById(R.id.layout_tip);
        tipIcon = rootView.findViewById(R.id.iv_tip);
        tipText = rootView.findViewById(R.id.tv_tip);
        heartIcon1 = rootView.findViewById(R.id.iv_heart_1);
        heartIcon2 = rootView.findViewById(R.id.iv_heart_2);
        heartIcon3 = rootView.findViewById(R.id.iv_heart_3);
        heartIcon4 = rootView.findViewById(R.id.iv_heart_4);
        heartIcon5 = rootView.findViewById(R.id.iv_heart_5);
        parentView.addView(rootView);
    }

    /**
     * The null check makes a second call, such as the delayed one in showTip after a manual
     * remove, do nothing.
     */
    public void remove() {
        if (parentView != null) {
            parentView.removeView(rootView);
            parentView = null;
        }
    }

    /**
     * Sets the tip text and background, then starts the timed animations below.
     */
    public void showTip(String tip) {
        tipText.setText(tip);
        CommonBackgroundFactory.newDrawable()
                .setShape(1)
                .setCornerRadius(DensityUtils.dpToPx(context, 5))
                .setSolidColor(context.getResources().getColor(R.color.app_base_color))
                .applyTo(tipLayout);

        // These sizes come from the parent, not the device screen; before the parent is laid out
        // both are 0 and the hearts move only by their dp offsets.
        int screenWidth = parentView.getWidth();
        int screenHeight = parentView.getHeight();
        // Heart 1 rises straight up by the parent height plus 65 dp; for a 1000 px parent where 65
        // dp is 130 px, that is -1130 px.
        float translateYFactor = -screenHeight - DensityUtils.dpToPx(context, 65);
        // 动画效果
        Animation translateAnimation1 = new TranslateAnimation(0, 0, 0, translateYFactor);
        translateAnimation1.setDuration(1160);
        heartIcon1.startAnimation(translateAnimation1);

        // The listener is set right after startAnimation; the animation only begins on the next
        // drawn frame, so onAnimationEnd still fires.
        translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end because a TranslateAnimation without fillAfter snaps the view
                // back to its start.
                heartIcon1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Heart 2 moves right by half the width plus 55 dp and up by half the height plus 89 dp,
        // finishing first at 1000 ms; halves use integer division, so a width of 1001 gives 500.
        Animation translateAnimation2 = new TranslateAnimation(
                0, screenWidth / 2 + DensityUtils.dpToPx(context, 55), 0, -screenHeight / 2 - DensityUtils.dpToPx(context, 89));
        translateAnimation2.setDuration(1000);
        heartIcon2.startAnimation(translateAnimation2);
        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heartIcon2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // Heart 3 moves left whenever half the width exceeds 35 dp, and up by the height plus 57
        // dp.
        Animation translateAnimation3 = new TranslateAnimation(0, -screenWidth / 2 + DensityUtils.dpToPx(context, 35), 0, -screenHeight - DensityUtils.dpToPx(context, 57));
        translateAnimation3.setDuration(1300);
        // The 160 ms offset delays heart 3, so it ends at 160 + 1300 = 1460 ms.
        translateAnimation3.setStartOffset(160);
        heartIcon3.startAnimation(translateAnimation3);
        translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heartIcon3.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 创建一个AnimationSet实例，用于组合多个动画
        AnimationSet animationSet = new AnimationSet(false);
        // Doubles heart 4 around its own centre while it travels, both over 2000 ms.
        Animation scaleAnimation = new ScaleAnimation(1, 2, 1, 2, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);
        animationSet.addAnimation(scaleAnimation);
        Animation translateAnimation4 = new TranslateAnimation(0, -screenWidth / 2, 0, -screenHeight - DensityUtils.dpToPx(context, 236));
        translateAnimation4.setDuration(2000);
        animationSet.addAnimation(translateAnimation4);
        // The offset delays the whole set, so heart 4 ends at 160 + 2000 = 2160 ms, the last of
        // the five.
        animationSet.setStartOffset(160);
        heartIcon4.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heartIcon4.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // Heart 5 moves right by half the width and up by the height plus 57 dp, ending at 300 +
        // 1500 = 1800 ms.
        Animation translateAnimation5 = new TranslateAnimation(0, screenWidth / 2, 0, -screenHeight - DensityUtils.dpToPx(context, 57));
        translateAnimation5.setDuration(1500);
        translateAnimation5.setStartOffset(300);
        heartIcon5.startAnimation(translateAnimation5);
        translateAnimation5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heartIcon5.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fires at 2160 ms, when heart 4 ends, so the tip appears once all hearts are gone.
        tipLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipLayout.setVisibility(View.VISIBLE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale);
                // Repeat count 3 with REVERSE plays four 160 ms passes, 640 ms in all, forward,
                // back, forward, back, so the icon ends where it started.
                scaleAnimation.setRepeatCount(3);
                scaleAnimation.setRepeatMode(Animation.REVERSE);
                scaleAnimation.setDuration(160);
                tipIcon.startAnimation(scaleAnimation);
            }
        }, 2160);

        // Detaches the overlay 5500 ms after showTip; parentView is null afterwards.
        tipLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }, 5500);
    }
}
