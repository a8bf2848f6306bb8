/*
 * Holds filter settings for recommendations, which reach
 * RecommendActionListener.onConditionChanged. Each int field defaults to -1 instead of Java's 0,
 * so a field that was never assigned still reads as -1.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class RecommendCondition extends BaseEntity {

    private static final long serialVersionUID = 5722603900955709397L;

    public int ageLowerLimit = -1;

    public int ageUpperLimit = -1;

    public int salary = -1;

    public int childCondition = -1;

    public int wantHouse = -1;

    public int wantChild = -1;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
