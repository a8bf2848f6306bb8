/*
 * Carries the current user's praise count, count of sent opinions and a flag for unseen praise;
 * uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

/**
 * 获得我的点赞人数和发送意见个数
 */

public class BaseInfoEntity extends BaseEntity {

    public boolean praiseDot;// 是否有点赞未查看
    public int myPraiseNum;// 我被朋友点赞个数
    public int myPointNum;// 我发送的意见个数

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
