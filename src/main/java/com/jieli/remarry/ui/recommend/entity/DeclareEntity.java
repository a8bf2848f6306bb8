/*
 * Plain data holder for three strings. Its uniqueKey returns an empty array rather than the null
 * that LockedData and VisibleData return.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class DeclareEntity extends BaseEntity {


    /**
     * oldContent : 原内容（对方）
     * myMsgContent : 我自己的内容
     * objMsgContent : 对方自己的内容
     * */

    public String oldContent;
    public String myMsgContent;
    public String objMsgContent;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
