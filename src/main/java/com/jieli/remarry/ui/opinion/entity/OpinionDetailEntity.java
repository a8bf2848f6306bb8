/*
 * Detail of a single question: ids, texts, participation counts, the answer number the user picked
 * and the list of answer options. Its uniqueKey is empty, so it carries no key.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

/**
 * 回答详情
 */

public class OpinionDetailEntity extends BaseEntity {
    public int questionId;// 问题ID
    public boolean hasAnswer;// 是否有回答
    public String questionContent;
    public String questionBanner;// 问题导览
    public String questionTitle;// 问题标题
    public int answerNum;// 总的参与回答人数
    public int pointNum;
    public int myAnswerId;// 我选的答案编号
    //回答列表
    public List<OpinionQAnswerEntity> answers;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
