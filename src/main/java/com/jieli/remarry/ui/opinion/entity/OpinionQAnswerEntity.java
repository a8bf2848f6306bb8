/*
 * One answer option of a question with its vote count. OpinionViews.calculateVotePercent fills
 * votePercent from agreeNum.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class OpinionQAnswerEntity extends BaseEntity {

    private static final long serialVersionUID = 1956335359837701972L;

    public int answerId;
    public int agreeNum;// 答案支持人数，即被选中次数
    public boolean isAnim;// 是否需要动画
    public String answerContent;

    public int votePercent;// 投票百分比
    public int index;// 回答列表的index值

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
