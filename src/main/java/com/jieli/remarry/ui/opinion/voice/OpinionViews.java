/*
 * Static helpers that bind opinion data to Android views by mutating the views and entities passed
 * in. Avatars get a default image by gender and a click that starts ThirdpartyActivity only for
 * users whose gender differs from the signed-in account. Praise state, dates, expandable text and
 * five-line truncation are set directly on TextViews. calculateVotePercent writes whole-number
 * percents into each answer and gives the rounding remainder to one option.
 */
package com.jieli.remarry.ui.opinion.voice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.event.OpinionQuery;
import com.jieli.remarry.ui.opinion.entity.BaseOpinionEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQAnswerEntity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.ImageUrlUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;

public class OpinionViews {

    /**
     * 用户头像点击监听
     */
    public static void setAvatarClickListener(final Context context, View view, final int uid, final int gender) {
        // setOnClickListener replaces any earlier listener, so calling this again rebinds the view
        // to the new uid and gender.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // uid 0 turns the click into a no-op, so an avatar with no user id does nothing.
                if (uid != 0) {
                    // If the gender matches the signed-in account, the click only shows a tip
                    // toast. Otherwise ThirdpartyActivity starts with the uid and a
                    // third_party_from extra naming this entry point.
                    if (AccountManager.getInstance().getAccount().gender == gender) {
                        ToastUtil.show(context, context.getString(R.string.opinion_click_avatar_tips));
                    } else {
                        context.startActivity(new Intent(context, ThirdpartyActivity.class)
                                .putExtra("uid", uid)
                                .putExtra("third_party_from", "third_party_from_opinion"));
                    }
                }
            }
        });
    }

    public static void loadAvatar(Context context, ImageView iv, String imgURL, int gender, int uid) {
        // An empty or null URL falls back to a default image: gender 0 gets the man avatar and any
        // other value gets the woman avatar. The click listener is set in both cases.
        if (TextUtils.isEmpty(imgURL)) {
            iv.setImageResource(gender == 0 ? R.mipmap.icon_def_avatar_man : R.mipmap.icon_def_avatar_woman);
        } else {
            // 设置裁剪规格
            String imageURL = ImageUrlUtil.buildImageUrl(imgURL, 2);
            ImageLoader.getInstance().displayImage(context, imageURL, iv, R.drawable.img_default_bg);
        }
        // 点击头像事件
        setAvatarClickListener(context, iv, uid, gender);
    }

    /**
     * 设置点赞状态
     */
    public static void setPraiseState(final Context context, final TextView praiseNum, final BaseOpinionEntity entity) {
        // isAnim is a one-shot request: the animation starts and the flag is cleared at once, so
        // binding the same entity again shows the final state without replaying.
        if (entity.isAnim) {
            Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.praise_anim);
            praiseNum.startAnimation(mAnimation);
            entity.isAnim = false;
            // The icon and color switch only when the animation ends, and they read hasPraise at
            // that moment, so the old look stays visible while the animation plays.
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (entity.hasPraise) {
                        praiseNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_press, 0, 0, 0);
                        praiseNum.setTextColor(Color.parseColor("#FF4D4D"));
                    } else {
                        praiseNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0);
                        praiseNum.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            if (entity.hasPraise) {
                praiseNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_press, 0, 0, 0);
                praiseNum.setTextColor(Color.parseColor("#FF4D4D"));
            } else {
                praiseNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0);
                praiseNum.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            }
        }
        // The count text is set at once in both paths: 0 or less shows nothing and above 999 shows
        // 999+. For example, 5 gives "5" and 1200 gives "999+".
        praiseNum.setText(entity.praiseNum <= 0 ? "" : entity.praiseNum > 999 ? "999+" : String.valueOf(entity.praiseNum));
    }

    /**
     * Indents the first line by prepending six spaces; the builder carries no spans, so this only
     * shifts the text.
     */
    public static void setIndentedText(Context context, TextView tv, String text) {
        String leadingBlanks = "      ";
        SpannableStringBuilder builder = new SpannableStringBuilder(leadingBlanks + text);
        tv.setText(builder);
    }

    /**
     * 设置时间
     */
    public static void setTimeText(TextView timeTV, long timeStamp) {
        // Shows HH:mm for a stamp from today, MM-dd for another day this year and yyyy-MM-dd for
        // other years, in the device time zone; timeStamp is in milliseconds. For example, 14:05
        // today gives "14:05" and 3 March this year gives "03-03".
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        // 判断时间是否为今天
        if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                && cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && cal.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            timeTV.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)));
        } else {
            if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                // Calendar.MONTH is zero-based, hence the + 1.
                timeTV.setText(String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-"
                        + String.format("%02d", cal.get(Calendar.DATE)));
            } else {
                timeTV.setText(cal.get(Calendar.YEAR) + "-"
                        + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-"
                        + String.format("%02d", cal.get(Calendar.DATE)));
            }
        }
    }

    /**
     * width is in dp and is subtracted from the screen width to estimate how wide one line of
     * contentView is.
     */
    public static void setExpandCollapse(final TextView contentView, final TextView toggleView, int width) {
        final int collapsedMaxLines = 4;

        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 获得按钮的Tag值
                int tag = (int) v.getTag();
                if (tag == 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setLayoutParams(layoutParams);
                    toggleView.setText(R.string.close_all);
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up, 0);
                    toggleView.setTag(1);
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    contentView.setMaxLines(collapsedMaxLines);
                    contentView.setLayoutParams(layoutParams);
                    toggleView.setText(R.string.open);
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
                    toggleView.setTag(0);
                }
            }
        });
        // Each call starts collapsed with tag 0, whatever state the views were in before.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        contentView.setMaxLines(collapsedMaxLines);
        contentView.setLayoutParams(layoutParams);
        toggleView.setText(R.string.open);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down, 0);
        toggleView.setTag(0);
        Paint paint = contentView.getPaint();
        // The line count is estimated from the one-line text width, not from real layout, so word
        // wrapping and explicit newlines are not counted. For example, 2000 px of text on a 1080
        // px screen with width 40 dp (120 px at density 3) gives ceil(2000.5 / 960) = 3 lines,
        // which hides the toggle.
        float w = paint.measureText(contentView.getText().toString()) + 0.5f;
        int count = (int) Math.ceil(w / (DensityUtils.getScreenWidth(RemarryApplication.getAppContext()) - DensityUtils.dp2px(RemarryApplication.getAppContext(), width)));
        if (count <= collapsedMaxLines) {
            toggleView.setVisibility(View.GONE);
        } else {
            toggleView.setVisibility(View.VISIBLE);
        }
        if (count > collapsedMaxLines) {
            contentView.setMaxLines(collapsedMaxLines);
        }
    }

    /**
     * maxWidth is in pixels and is compared directly with Paint measurements of the text already
     * set on tv.
     */
    public static void setTruncatedContent(TextView tv, final BaseOpinionEntity entity, int maxWidth) {
        Paint paint = tv.getPaint();
        String originText = tv.getText().toString();
        float w = paint.measureText(tv.getText().toString()) + 0.5f;
        // Truncation starts above five estimated lines; for example, 3000 px of text with maxWidth
        // 500 gives ceil(3000.5 / 500) = 7.
        int count = (int) Math.ceil(w / maxWidth);
        if (count > 5) {
            int maxTextLines = 5;
            StringBuffer sb = new StringBuffer("");
            // 获取要截断的文字长度
            for (int i = 0; i < maxTextLines; i++) {
                int length = paint.breakText(originText, true, maxWidth, null);
                sb.append(originText.substring(0, length)).append("\n");
                originText = originText.substring(length, originText.length());
            }
            // Deleting the last five characters removes the final newline and four characters of
            // line five, which makes room for the "... " suffix and the open label.
            sb.delete(sb.length()-5, sb.length());
            sb.append("... ").append(RemarryApplication.getAppContext().getString(R.string.open));
            String text = sb.toString();
            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            // Only the last two characters get app_base_color; they are the tail of the appended
            // R.string.open label.
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(RemarryApplication.getAppContext(), R.color.app_base_color)),
                    text.length()-2, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(styledText);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Only an OpinionEntity posts the query. Other subtypes get a click that does
                    // nothing. In the untruncated branch any listener set earlier is removed.
                    if (entity instanceof OpinionEntity) {
                        OpinionEntity opinion = (OpinionEntity) entity;
                        EventBus.getDefault().post(new OpinionQuery(4, opinion));
                    }
                }
            });
        } else {
            tv.setText(originText);
            tv.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickability is turned off
            // separately.
            tv.setClickable(false);
        }
    }

    /**
     * 计算投票的百分比
     * 注意：百分比没有小数，所以队尾的百分比不会是100
     */
    public static void calculateVotePercent(List<OpinionQAnswerEntity> answers, int total) {
        // remain ends as 100 minus the sum of the floored percents, which is the amount lost to
        // rounding.
        int remain = 100;// 剩余百分比
        int maxNums = 0;// 最大票数
        int maxTimes = 0;// 最大票数的次数
        int maxIndex = -1;// 最大票数的位置
        int minNums = Integer.MAX_VALUE;// 最小票数
        int minTimes = 0;// 最小票数的次数
        int minIndex = -1;// 最小票数的位置
        for (int i = 0; i < answers.size(); i++) {
            OpinionQAnswerEntity answer = answers.get(i);
            // Float division is followed by truncation, so 1 of 3 votes gives 33. With total 0, an
            // agreeNum of 0 gives NaN, which casts to 0, and a positive agreeNum gives infinity,
            // which casts to Integer.MAX_VALUE.
            int votePercent = (int) (((float) answer.agreeNum / (float) total) * 100F);//注意：向下取整
            answer.votePercent = votePercent;
            remain = remain - answer.votePercent;
            // Tracks the highest nonzero percent, the last index holding it and how many options
            // share it; a strictly higher value restarts the count. The block below does the same
            // for the lowest nonzero percent, so zero-vote options never take part.
            if (votePercent >= maxNums && votePercent != 0) {
                if (votePercent != maxNums) {
                    maxTimes = 0;
                }
                maxNums = votePercent;
                maxIndex = i;
                maxTimes = maxTimes + 1;
            }
            if (votePercent <= minNums && votePercent != 0) {
                if (votePercent != minNums) {
                    minTimes = 0;
                }
                minNums = votePercent;
                minIndex = i;
                minTimes = minTimes + 1;
            }
        }
        // The remainder goes to the top option if it is unique, else to the lowest nonzero option
        // if that is unique, else nowhere. Votes 2,1 of 3 give 66 and 33 with remain 1, so 66
        // becomes 67. Votes 3,3,1 of 7 give 42, 42, 14 with remain 2, so 14 becomes 16. Votes
        // 1,1,1 of 3 stay at 33 each.
        if (maxTimes == 1 && maxIndex >= 0) {
            answers.get(maxIndex).votePercent = answers.get(maxIndex).votePercent + remain;
        } else if (minTimes == 1 && minIndex >= 0){
            answers.get(minIndex).votePercent = answers.get(minIndex).votePercent + remain;
        }
    }

}
