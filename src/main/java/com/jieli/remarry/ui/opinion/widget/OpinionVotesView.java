/*
 * Shows a question's vote answers in one of three layouts picked by type: 1 gives percent rows
 * with progress bars and option letters, 2 gives rows with option icons and a vote control, and 3
 * gives a single grid. updateAnswers rebinds the existing holders when the type and answer count
 * match, or for the grid when only the type matches; otherwise it clears the view and inflates it
 * again. bindAnswer and bindGrid fill the holders. showVotes scales the view and switches to
 * animated percent rows, and clicks on the vote control are passed to voteListener when it is set.
 */
package com.jieli.remarry.ui.opinion.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.AtMostNoFocusGridView;
import com.jieli.remarry.ui.opinion.adapter.VoteTableAdapter;
import com.jieli.remarry.ui.opinion.entity.OpinionQAnswerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 把观点投票结果的布局集合成一个控件，分为圆点+投票按钮，圆点+百分比进度，网格，三种，根据type来区分
 */
public class OpinionVotesView extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The views bound by the last update: one holder per answer for types 1 and 2, or a single
     * grid holder for type 3.
     */
    private ArrayList<VoteHolder> holders = new ArrayList<>();
    /**
     * Starts at 0 with no holders, so the first non-empty update always builds new views.
     */
    private int currentType;
    /**
     * Top margin placed above every row except the first.
     */
    private int itemMargin;

    /**
     * Only four icons; the button layout indexes them with position % 4, so a fifth answer reuses
     * the first icon.
     */
    private final int[] optionIcons = new int[]{
            R.mipmap.icon_a, R.mipmap.icon_b, R.mipmap.icon_c, R.mipmap.icon_d
    };

    /**
     * Percent rows take their letter from position % 6.
     */
    private final String[] optionLetters = new String[]{"A", "B", "C", "D", "E", "F"};

    /**
     * Read at click time, so a listener set after binding still receives clicks.
     */
    private VoteClickListener voteListener;

    public OpinionVotesView(Context context) {
        this(context, null);
    }

    public OpinionVotesView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OpinionVotesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        itemMargin = getResources().getDimensionPixelSize(R.dimen.opinion_vote_margin);
    }

    /**
     * With showByAnim the bar runs from 0 to votePercent over 1000 ms; each frame sets the
     * progress, the final percent text, and the highlight colour when the answer is the selected
     * one. Otherwise the same values are set at once.
     */
    private void bindAnswer(final int position, VoteHolder holder, final OpinionQAnswerEntity answer,
                            boolean showByAnim, final int selectedId) {
        if (holder instanceof PercentVoteHolder) {
            final PercentVoteHolder percentHolder = (PercentVoteHolder) holder;
            percentHolder.letterTextView.setText(optionLetters[position % optionLetters.length] + " ");
            percentHolder.answerTextView.setText(answer.answerContent);
            if (showByAnim) {
                final ValueAnimator animator = ValueAnimator.ofInt(0, answer.votePercent);
                animator.setTarget(percentHolder.progressBar);
                animator.setDuration(1000).start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (Integer) animator.getAnimatedValue();
                        percentHolder.progressBar.setProgress(currentValue);
                        percentHolder.percentTextView.setText(answer.votePercent + "%");
                        if (answer.answerId == selectedId) {
                            percentHolder.percentTextView.setTextColor(context.getResources().getColor(R.color.app_base_color));
                        } else {
                            percentHolder.percentTextView.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                });
            } else {
                percentHolder.progressBar.setProgress(answer.votePercent);
                percentHolder.percentTextView.setText(answer.votePercent + "%");
                if (answer.answerId == selectedId) {
                    percentHolder.percentTextView.setTextColor(context.getResources().getColor(R.color.app_base_color));
                } else {
                    percentHolder.percentTextView.setTextColor(Color.parseColor("#333333"));
                }
            }
        } else if (holder instanceof ButtonVoteHolder) {
            final ButtonVoteHolder buttonHolder = (ButtonVoteHolder) holder;
            buttonHolder.answerTextView.setText(answer.answerContent);
            buttonHolder.praiseView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // 如果点击监听器不为空，则表示可投票
                    if (voteListener != null) {
                        // Reports the row index together with the answer id.
                        voteListener.onVoteClick(position, answer.answerId);
                    }
                }
            });
            buttonHolder.pointTextView.setBackgroundResource(optionIcons[position % 4]);
        }
    }

    /**
     * One answer gives 1 column, an even count gives 2 and an odd count gives 3; for example 4
     * answers make a 2×2 grid and 5 answers use 3 columns.
     */
    private void bindGrid(VoteHolder holder, List<OpinionQAnswerEntity> list, boolean showByAnim, int selectedId) {
        if (holder instanceof GridVoteHolder) {
            GridVoteHolder gridHolder = (GridVoteHolder) holder;
            int size = list.size();
            if (size == 1) {
                gridHolder.gridView.setNumColumns(1);
            } else if (size % 2 == 0) {
                gridHolder.gridView.setNumColumns(2);
            } else {
                gridHolder.gridView.setNumColumns(3);
            }
            // The animation flag is stored on each entity for the adapter; when showByAnim is
            // false the flags are left as they are.
            if (showByAnim) {
                for (OpinionQAnswerEntity entity : list) {
                    entity.isAnim = showByAnim;
                }
            }
            // A new adapter is created on every bind, so the grid always shows the list it was
            // just given.
            gridHolder.gridView.setAdapter(new VoteTableAdapter(context, list, selectedId));
        }
    }

    public void setAnswers(int type, List<OpinionQAnswerEntity> list, int selectedId) {
        updateAnswers(type, list, false, selectedId);
    }

    public void updateAnswers(int type, List<OpinionQAnswerEntity> list, boolean showByAnim, int selectedId) {
        // A null or empty list returns and leaves the current views showing.
        if (list == null || list.size() == 0) {
            return;
        }
        // Same list type and same number of answers: rebind the existing rows in place.
        if (currentType == type && type != 3 && !holders.isEmpty() && list.size() == holders.size()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                bindAnswer(i, holders.get(i), list.get(i), showByAnim, selectedId);
            }
        } else if (currentType == type && !holders.isEmpty()
                && type == 3) {
            bindGrid(holders.get(0), list, showByAnim, selectedId);
        } else {
            // A change of type or count rebuilds every view and records the new type for the next
            // comparison.
            removeAllViews();
            currentType = type;
            holders.clear();
            LayoutParams lp = null;
            if (type == 3) {
                final View view = inflater.inflate(R.layout.layout_opinions_vote_show_table, null);
                GridVoteHolder gridHolder = new GridVoteHolder(view);
                holders.add(gridHolder);
                bindGrid(gridHolder, list, showByAnim, selectedId);
                addView(view);
            } else {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    OpinionQAnswerEntity answer = list.get(i);
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        lp.topMargin = itemMargin;
                    }
                    View view = null;
                    VoteHolder holder = null;
                    switch (type) {
                        case 2: {
                            view = inflater.inflate(R.layout.layout_opinions_vote_show_button, null);
                            holder = new ButtonVoteHolder(view);
                            break;
                        }
                        case 1: {
                            view = inflater.inflate(R.layout.layout_opinion_vote_show_percent, null);
                            holder = new PercentVoteHolder(view);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    holders.add(holder);
                    bindAnswer(i, holder, answer, showByAnim, selectedId);
                    addView(view, lp);
                }
            }
        }
    }

    public void setVoteListener(VoteClickListener voteListener) {
        this.voteListener = voteListener;
    }

    /**
     * Always uses the percent layout with animated bars, and scales the whole view in at the same
     * time.
     */
    public void showVotes(List<OpinionQAnswerEntity> answers, int selectedId) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.vote_front_scale);
        startAnimation(animation);
        updateAnswers(1, answers, true, selectedId);
    }

    /**
     * Common base that lets the holders list carry all three layouts; each subclass looks up its
     * views once when it is created.
     */
    abstract class VoteHolder {

        private View itemView;

        VoteHolder(View itemView) {
            this.itemView = itemView;
        }

    }

    private class PercentVoteHolder extends VoteHolder {

        private ProgressBar progressBar;
        private TextView answerTextView, percentTextView, letterTextView;

        PercentVoteHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.vote_progress_bar);
            answerTextView = (TextView) itemView.findViewById(R.id.opinion_answer_tv);
            percentTextView = (TextView) itemView.findViewById(R.id.opinion_percent_tv);
            letterTextView = (TextView) itemView.findViewById(R.id.letter_tv);
        }

    }

    private class ButtonVoteHolder extends VoteHolder {

        private TextView answerTextView;
        private View praiseView;
        private TextView pointTextView;

        ButtonVoteHolder(View itemView) {
            super(itemView);
            answerTextView = (TextView) itemView.findViewById(R.id.answer_text_view);
            praiseView = itemView.findViewById(R.id.praise_view);
            pointTextView = (TextView) itemView.findViewById(R.id.tv_point);
        }

    }

    private class GridVoteHolder extends VoteHolder {

        AtMostNoFocusGridView gridView;

        GridVoteHolder(View itemView) {
            super(itemView);
            gridView = (AtMostNoFocusGridView) itemView.findViewById(R.id.gv_vote_result);
        }

    }

    public interface VoteClickListener {

        void onVoteClick(int position, int answerId);

    }

}
