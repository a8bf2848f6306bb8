/*
 * Wraps a list of OpinionEntity under points, with an empty uniqueKey.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class OpinionListEntity extends BaseEntity {

    public List<OpinionEntity> points;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
