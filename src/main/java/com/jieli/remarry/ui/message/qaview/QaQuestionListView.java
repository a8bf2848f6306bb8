/*
 * Builds a single-choice questionnaire: setQuestions inflates one block per question with a radio
 * row per answer. selectedIndexes holds the chosen answer index per question, -1 for none, and
 * radioButtons the checked button per question. The buttons sit in separate rows rather than a
 * RadioGroup, so each click unchecks the previous button by hand, records the new choice and
 * passes the array to the listener.
 */
package com.jieli.remarry.ui.message.qaview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.message.entity.QaAnswer;
import com.jieli.remarry.ui.message.entity.QaQuestion;

import java.util.ArrayList;
import java.util.Arrays;

public class QaQuestionListView {

    private Context context;
    private ViewGroup container;
    /**
     * 选项标签
     */
    private final String[] optionLabels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
            "X", "Y", "Z"};


    /**
     * Copied from the constructor argument, so clicks never change the caller's array.
     */
    private int[] selectedIndexes;

    /**
     * Checked button per question, kept so a later click can uncheck it; reallocated on each
     * setQuestions.
     */
    private RadioButton[] radioButtons;//单选按钮数组

    private OnAnswerChangedListener listener;

    public interface OnAnswerChangedListener {

        /**
         * 每一题的回答选项有变化时，回调方法
         */
        void onAnswersChanged(int[] selectedQuestionAnswer);
    }

    /**
     * A supplied selection must have at least one entry per question, since addQuestion indexes it
     * by question number.
     */
    public QaQuestionListView(Context context, ViewGroup container, int[] selectedQuestionAnswer, OnAnswerChangedListener listener) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        if (selectedQuestionAnswer != null)
            this.selectedIndexes = selectedQuestionAnswer.clone();
    }

    public void setQuestions(ArrayList<QaQuestion> questions) {
        if (questions == null || questions.isEmpty()) {
            return;
        }
        int questionSize = questions.size();
        radioButtons = new RadioButton[questionSize];
        // Defaults only when no selection was supplied; three questions give [-1, -1, -1].
        if (selectedIndexes == null) {
            selectedIndexes = new int[questionSize];
            Arrays.fill(selectedIndexes, -1);
        }

        for (int i = 0; i < questionSize; i++) {
            addQuestion(questions.get(i), i);
        }
    }

    private void addQuestion(final QaQuestion question, final int qNum) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_qa_answer, null);
        TextView questionNO = rootView.findViewById(R.id.tv_question_tip);
        TextView questionName = rootView.findViewById(R.id.tv_question_name);
        LinearLayout choiceLayout = rootView.findViewById(R.id.layout_choice);
        questionNO.setText(qNum + 1 + ". ");
        questionName.setText(question.qContent);

        // A question with null answers is shown with no choices.
        if (question.answers != null) {
            int itemSize = question.answers.size();
            for (int i = 0; i < itemSize; i++) {
                final int aNum = i;
                QaAnswer answer = question.answers.get(i);
                View choiceRootView = LayoutInflater.from(context).inflate(R.layout.item_qa_choice, null);
                TextView answerName = choiceRootView.findViewById(R.id.tv_answer_name);
                final RadioButton radioButton = choiceRootView.findViewById(R.id.rb_answer);

                // Restores a preselected answer and remembers its button so the first click can
                // uncheck it.
                if (selectedIndexes[qNum] == i) {
                    radioButtons[qNum] = radioButton;
                    radioButton.setChecked(true);
                }

                answerName.setText(answer.aContent);
                // The answer index is stored in the tag for the click handler to read back.
                radioButton.setTag(aNum);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        int qRank= (int) v.getTag();
                        // Clicking the already checked button unchecks and rechecks it, and still
                        // notifies the listener.
                        if (selectedIndexes[qNum] != -1 && radioButtons[qNum] != null) {//取消之前选中的radioButton
                            radioButtons[qNum].setChecked(false);
                        }
                        selectedIndexes[qNum] = qRank;//记录选中状态
                        radioButton.setChecked(true);
                        radioButtons[qNum] = radioButton;
                        if (listener != null) {
                            // The listener gets the live array, not a copy, so later clicks change
                            // what it holds.
                            listener.onAnswersChanged(selectedIndexes);
                        }
                    }
                });
                choiceLayout.addView(choiceRootView);
            }
        }
        // Each block is appended after its choices are built; the container is never cleared.
        container.addView(rootView);
    }
}
