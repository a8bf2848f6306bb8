/*
 * Holds one page of visitor records from the server; its uniqueKey is an empty array.
 */
package com.jieli.remarry.ui.visitor.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class VisitorListEntity extends BaseEntity{
    public List<VisitorEntity> visitors;


    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
