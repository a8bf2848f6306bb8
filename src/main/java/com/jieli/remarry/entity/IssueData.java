/*
 * Entity listing questions, a set of selected integers and a required count; uniqueKey returns
 * null.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;
import java.util.Set;

public class IssueData extends BaseEntity {

    public Set<Integer> hasSelected;
    public List<Issue> questions;
    public int mustChooseNum;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
