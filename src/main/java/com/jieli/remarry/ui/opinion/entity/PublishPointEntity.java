/*
 * Result of publishing an opinion, holding only the new pointId; uniqueKey is empty.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

/**
 * 发表意见返回对象
 */

public class PublishPointEntity extends BaseEntity {

    public int pointId;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
