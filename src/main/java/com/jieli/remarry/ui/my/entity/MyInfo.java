/*
 * Holds one user's profile card in public fields: basic details, attributes stored as ints,
 * partner-preference bounds, and lists of auths, pictures, questions and children. Nothing is
 * validated or derived here; every value is whatever the filler assigned. uniqueKey returns an
 * empty array, so no field serves as this entity's key.
 */
package com.jieli.remarry.ui.my.entity;

import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.entity.UserAuth;
import com.jieli.remarry.network.entities.BaseEntity;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;

import java.util.List;

/**
 * <strong>我的电子名片信息</strong><br/>
 */

public class MyInfo extends BaseEntity {

    private static final long serialVersionUID = 1202615059857534804L;
    public boolean hasAnswered;
    public int uid;
    public String nickname;
    public String avatar;
    public int age;
    public int height;
    public int weight;
    public int education;
    public String divorceReasonDetail;
    public int smoking;
    public int drinking;
    public int hasHouse;
    public int maritalStatus;
    public int divorceYears;
    public int childCondition;
    public int hasCar;
    public int salary;
    public int occupation;
    public int wantHouse;
    /**
     * Lower and upper ends of the partner age range; nothing here checks that the lower end is at
     * most the upper.
     */
    public int mateAgeLowerLimit;
    public int mateAgeUpperLimit;
    public boolean isDivorceVip;
    public List<UserAuth> auths;
    public List<Picture> pictures;
    public List<Issue> questions;
    public List<ChildDetailEntity> children;
    /**
     * Kept as a primitive int array, unlike the ArrayList<Integer> labels in MyDivorceReason.
     */
    public int[] divorceReasonLabels;
    public boolean online; // whether the user is online
    public int workCity; // work city
    public int mateSalaryLowerLimit; // mate salary lower limit
    public int mateSalaryUpperLimit; // mate salary upper limit

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
