package com.jieli.remarry.ui.visitor.entity;

import com.jieli.remarry.network.entities.BaseEntity;

/**
 * The type Red dot entity.
 *
 * @describe 是否需要显示红点
 */
public class RedDotEntity extends BaseEntity {



    /**
     * praiseDot :true //赞我我的红点（true:显示，false：隐藏）
     * recentVisitor:0 //最近访客红点（1：显示，0：隐藏）
     */


    public boolean praiseDot;
    /**
     * Unlike praiseDot this is an int: 1 shows the dot, 0 hides it.
     */
    public int     recentVisitor;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
