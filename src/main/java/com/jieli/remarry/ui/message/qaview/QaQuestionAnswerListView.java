/*
 * Renders a read-only list of question-and-answer pairs: setItems inflates one row per pair,
 * numbers them from 1 and appends each row to the container. The grayQuestion flag fixed at
 * construction decides whether rows keep the layout's colours or get colours set in code.
 */
package com.jieli.remarry.ui.message.qaview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.im.custom.attachment.QAnswerAttachment;

import java.util.ArrayList;

public class QaQuestionAnswerListView {

    private Context context;
    private ViewGroup container;
    private boolean grayQuestion;

    public QaQuestionAnswerListView(Context context, ViewGroup container, boolean grayQuestion) {
        this.context = context;
        this.container = container;
        this.grayQuestion = grayQuestion;
    }

    /**
     * Appends without clearing the container; a null or empty list adds nothing.
     */
    public void setItems(ArrayList<QAnswerAttachment.MsgQa> msgQas) {
        if (msgQas == null || msgQas.isEmpty()) {
            return;
        }
        int size = msgQas.size();
        for (int i = 0; i < size; i++) {
            addItem(msgQas.get(i), i);
        }
    }

    private void addItem(final QAnswerAttachment.MsgQa msgQa, final int qNum) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_qa_question_answer, null);
        TextView questionNo = rootView.findViewById(R.id.tv_question_tip);
        TextView questionName = rootView.findViewById(R.id.tv_question_name);
        TextView answerTip = rootView.findViewById(R.id.tv_answer_tip);
        TextView answerDesc = rootView.findViewById(R.id.tv_answer_name);
        // When grayQuestion is false, question texts get #999999 and answer texts #333333; when
        // true the layout's own colours stay.
        if (!grayQuestion) {
            questionNo.setTextColor(Color.parseColor("#999999"));
            questionName.setTextColor(Color.parseColor("#999999"));
            answerTip.setTextColor(Color.parseColor("#333333"));
            answerDesc.setTextColor(Color.parseColor("#333333"));
        }

        // Integer addition runs before concatenation, so index 0 shows "1. ".
        questionNo.setText(qNum + 1 + ". ");
        questionName.setText(msgQa.q);
        answerDesc.setText(msgQa.a);
        container.addView(rootView);
    }
}
