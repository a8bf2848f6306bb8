/*
 * Shows a question's answers as rows, each with a letter, a percentage bar and percent text, and
 * highlights the answer whose id matches the user's. A row marked isAnim counts up from zero over
 * one second, and the flag is cleared right away so later getView calls draw the final value
 * directly.
 */
package com.jieli.remarry.ui.opinion.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.ui.opinion.entity.OpinionQAnswerEntity;

import java.util.List;

public class VoteTableAdapter extends BaseAdapter {

    private Context context;
    private List<OpinionQAnswerEntity> answers;
    /**
     * Each answer's answerId is compared with this id to choose the highlight colour.
     */
    private int myAnswerId;
    /**
     * getView picks the letter by row position, so a seventh row starts again at A.
     */
    private final String[] labels = new String[]{"A", "B", "C", "D", "E", "F"};

    public VoteTableAdapter(Context context, List<OpinionQAnswerEntity> answers, int myAnswerId) {
        this.context = context;
        this.answers = answers;
        this.myAnswerId = myAnswerId;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AnswerViewHolder holder;
        if (convertView == null) {
            // Inflates without a parent, which is why the lint check is suppressed. The holder is
            // stored as the tag so a reused view skips the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_vote_table_item, null);
            holder = new AnswerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }

        OpinionQAnswerEntity answer = (OpinionQAnswerEntity) getItem(position);
        if (answer.isAnim) {
            // Animates from 0 to votePercent. With votePercent 40 in row 1, each frame sets the
            // bar and text up to "B  40%".
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, answer.votePercent);
            valueAnimator.setTarget(holder.progressBar);
            valueAnimator.setDuration(1000).start();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animValue = (Integer) animation.getAnimatedValue();
                    holder.progressBar.setProgress(animValue);
                    holder.percentText.setText(labels[position % labels.length] + "  " + animValue + "%");
                }
            });
            // Clearing the flag here, rather than when the animation ends, stops a redraw during
            // the count-up from starting a second animator.
            answer.isAnim = false;
        } else {
            holder.progressBar.setProgress(answer.votePercent);
            holder.percentText.setText(labels[position % labels.length] + "  "
                    + answer.votePercent + "%");
        }

        // Only the row whose answerId equals myAnswerId gets the app base colour, and every other
        // row is reset to the default text colour.
        if (answer.answerId == myAnswerId) { // 是自己选择的答案
            holder.percentText.setTextColor(ContextCompat.getColor(context, R.color.app_base_color));
        } else {
            holder.percentText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
        }

        return convertView;
    }

    class AnswerViewHolder {
        TextView percentText;
        ProgressBar progressBar;

        public AnswerViewHolder(View convertView) {
            percentText = (TextView) convertView.findViewById(R.id.tv_percent);
            progressBar = (ProgressBar) convertView.findViewById(R.id.pb_percent);
        }
    }
}
