/*
 * Vertical list that inflates one row per RecommendOpinionEntity and fills it through an
 * OpinionViewHolder. Text and voice opinions are handed to a single VoicePlayer shared by all
 * rows. Every other type is drawn locally as a coloured label prefix plus the content, inside a
 * rounded, padded box. release stops that shared player.
 */
package com.jieli.remarry.ui.recommend.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.ui.opinion.adapter.OpinionMessageViewHolder;
import com.jieli.remarry.ui.opinion.voice.VoicePlayer;
import com.jieli.remarry.ui.recommend.entity.RecommendOpinionEntity;

import java.util.List;

public class RecommendOpinionView extends LinearLayout {

    private Context context;

    private LayoutInflater inflater;

    private VoicePlayer opinionHelper;

    public RecommendOpinionView(Context context) {
        this(context, null);
    }

    public RecommendOpinionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecommendOpinionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        opinionHelper = new VoicePlayer();
    }

    public void release() {
        opinionHelper.stop();
    }

    /**
     * A null or empty list returns before removeAllViews, so the previous rows stay on screen.
     * Otherwise every row is rebuilt from scratch.
     */
    public void setOpinions(List<RecommendOpinionEntity> opinions) {
        if (opinions == null || opinions.size() == 0) return;
        removeAllViews();
        for (int i = 0; i < opinions.size(); i++) {
            RecommendOpinionEntity opinion = opinions.get(i);
            // The row is inflated with a null parent, so layout_ attributes on its root are
            // ignored and addView supplies default layout params.
            View itemView = inflater.inflate(R.layout.item_recommend_opinion_layout, null);
            bindOpinion(new OpinionViewHolder(itemView), opinion);
            addView(itemView);
        }
    }

    public void bindOpinion(OpinionViewHolder vh, RecommendOpinionEntity opinion) {
        // Copies opinionType into the inherited msgType, because the branch below tests msgType.
        // Note that this changes the entity that was passed in.
        opinion.msgType = opinion.opinionType;

        vh.questionTitleView.setText(opinion.questionTitle);
        if (TextUtils.isEmpty(opinion.tip)) {
            vh.tipView.setVisibility(View.GONE);
        } else {
            vh.tipView.setVisibility(View.VISIBLE);
            vh.tipView.setText(opinion.tip);
        }
        // Text and voice rows get no box background or padding, and their content is filled by the
        // shared player.
        if (opinion.msgType == RecommendOpinionEntity.TYPE_TEXT || opinion.msgType == RecommendOpinionEntity.TYPE_VOICE) {
            vh.contentView.setBackgroundResource(0);
            vh.contentView.setPadding(0, 0, 0, 0);
            opinionHelper.play(vh, opinion, 45);
        } else {
            vh.audioPlayLayout.setVisibility(View.GONE);
            vh.showAllView.setVisibility(View.GONE);
            vh.contentView.setVisibility(View.VISIBLE);
            // Point rows hide the audio and show-all views and colour only the prefix. The span
            // runs from 0 to the prefix length, and EXCLUSIVE_EXCLUSIVE keeps text inserted at its
            // edges uncoloured.
            String content = "立场:  " + opinion.content;
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.app_base_color)), 0,
                    "立场:  ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.contentView.setText(builder);
            vh.contentView.setBackgroundResource(R.drawable.bg_stroke_round_gray);
            int padding = DensityUtils.dp2px(context, 15.0F);
            vh.contentView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Adds the question title and tip views to the inherited holder. As a non-static inner class,
     * each holder keeps a reference to its RecommendOpinionView.
     */
    class OpinionViewHolder extends OpinionMessageViewHolder {

        protected TextView questionTitleView;

        protected TextView tipView;

        OpinionViewHolder(View root) {
            super(root);
            questionTitleView = (TextView) root.findViewById(R.id.tv_question_title);
            tipView = (TextView) root.findViewById(R.id.tv_tip);
        }
    }
}
