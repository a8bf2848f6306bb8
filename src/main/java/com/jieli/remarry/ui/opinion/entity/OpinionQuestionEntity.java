/*
 * Page of questions. Each Question bundles its answer options and opinions with screen state, such
 * as the last horizontal scroll offset and the animation and guide flags, so the same objects hold
 * both server data and view state.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

/**
 * 问题列表
 */

public class OpinionQuestionEntity extends BaseEntity {

    private static final long serialVersionUID = -2158664192453302699L;

    public ArrayList<Question> questions;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

    public static class Question extends BaseEntity {

        private static final long serialVersionUID = 1293030693936972559L;

        public int questionId;// 问题id
        public boolean hasAnswer;// 是否有回答
        public String questionTitle;// 问题标题
        public String questionBanner;// 问题导览
        public int answerNum;// 总的参与回答人数
        public int pointNum;
        public int myAnswerId;// 我选的答案编号
        //回答列表
        public ArrayList<OpinionQAnswerEntity> answers;
        //意见列表
        public ArrayList<OpinionEntity> points;
        public int lastScrollX;// 上次横向滚动位置
        public boolean isAnim;// 是否需要动画
        public boolean isGuide;// 是否需要弹出导览

        @Override
        public String[] uniqueKey() {
            // Unlike the outer class, Question is keyed by its id as one string: questionId 42
            // gives {"42"}, so two questions with the same id share a key.
            return new String[] {String.valueOf(questionId)};
        }
    }

}
