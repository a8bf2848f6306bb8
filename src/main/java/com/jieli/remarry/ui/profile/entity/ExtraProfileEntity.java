/*
 * Mutable holder for the extra profile answers; the shown steps fill divorceYears,
 * divorceReasonLabel, divorceReasonDetail and childDetail.
 */
package com.jieli.remarry.ui.profile.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class ExtraProfileEntity extends BaseEntity {
    public int childCondition;
    public String photos;
    public int[] questionId;
    /**
     * Label type ids, each one more than the label's position in divorce_reason_label.
     */
    public int[] divorceReasonLabel;
    public String divorceReasonDetail;
    /**
     * Taken from register_divorce_years_value, not the tapped index.
     */
    public int divorceYears;
    public int hasCar;
    public int hasHouse;
    public int birthplace;
    public int wantHouse;
    public List<ChildDetailEntity> childDetail;
    //再婚计划
    public int remarriagePlan;

    public int wantChild;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
