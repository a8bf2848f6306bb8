/*
 * Bundles one recommendation result: the locked part, the list of visible users and a countdown in
 * seconds. RecommendMemberNextCard counts remainSeconds down and shows the visible list in a grid.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class RecommendData extends BaseEntity {

    private static final long serialVersionUID = 6138540077042579316L;

    public LockedData locked;

    public List<VisibleData> visible;//原有的用户数据

    //剩余秒数
    public long remainSeconds;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
