/*
 * List of published opinions. Each Point adds a timestamp, opinion and question ids, review status
 * with refusal reason and the question title to BaseOpinionEntity.
 * OpinionPraiseView.onPointsLoaded receives the list.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

/**
 * 意见列表
 */

public class OpinionPointEntity extends BaseEntity {

    private static final long serialVersionUID = -1254659147322142249L;

    public ArrayList<Point> points;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

    /**
     * Point has its own serialVersionUID and, like the outer class, returns an empty uniqueKey.
     */
    public static class Point extends BaseOpinionEntity {

        private static final long serialVersionUID = -5230074462764075938L;

        public long timestamp;// 发表意见时间戳
        public int pointId;// 观点ID
        public int questionId;// 问题ID
        public int status;// 状态
        public String refuseReason;// 审核失败原因
        public String pointContent;
        public String avatar;
        public String questionTitle;

        @Override
        public String[] uniqueKey() {
            return new String[0];
        }

    }

}
