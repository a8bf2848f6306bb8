/*
 * Holds one visible user's profile, with most attributes stored as int codes whose meanings are
 * not defined here. getChildJson and getSiblingJson turn the children and brotherSister lists back
 * into JSON strings, using a fresh Gson on each call. Each returns null for a null or empty list,
 * and also when serialization throws.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.google.gson.Gson;
import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.entity.UserAuth;
import com.jieli.remarry.network.entities.BaseEntity;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class VisibleData extends BaseEntity {

    public String sessionId;//IM的sessionId


    public int uid;
    public String nickname;
    public String avatar;
    public List<Picture> pictures;
    public List<Issue> questions;

    public int gender;
    public int age;
    public String birthday;
    public int height;
    public int weight;
    public int education;
    public int occupation;
    public int salary;
    public boolean isCertified;
    public String certifiedName;

    public int birthplace;
    public int workCity;
    public int wantHouse;
    public int wantChild;
    public int maritalStatus;//婚史
    public int parentalStatus;//父母status
    public int drinking;
    public int smoking;
    public int hasHouse;
    public int hasCar;
    public int childCondition;//孩子情况
    public List<ChildDetailEntity> children;
    public List<Integer> brotherSister;

    public int remarriagePlan;
    public int mateAgeLowerLimit;
    public int mateAgeUpperLimit;
    public int mateSalary;

    public ArrayList<RecommendOpinionEntity> opinions;

    public String divorceReasonDetail;
    public int divorceYears;
    /**
     * The divorce reason labels are a raw int array here, unlike the String label list in
     * DivorceReason.
     */
    public int[] divorceReasonLabels;

    public List<UserAuth> auths;

    public int declareStatus;
    public boolean hasAnswered;
    public boolean online;
    public boolean isDivorceVip;

    /**
     * Returns null rather than the empty array that most sibling entities return.
     */
    @Override
    public String[] uniqueKey() {
        return null;
    }

    /**
     * An empty children list returns null, not "[]", so callers cannot tell an empty list from an
     * absent one. If toJson throws, the stack trace is printed and the method also returns null.
     */
    public String getChildJson() {
        if (children != null && children.size() > 0) {
            Gson gson = new Gson();
            String json = null;
            try {
                json = gson.toJson(children);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }

    /**
     * Follows the same pattern for brotherSister: a list [1, 2] serializes to "[1,2]", while a
     * null or empty list gives null.
     */
    public String getSiblingJson() {
        if (brotherSister != null && brotherSister.size() > 0) {
            Gson gson = new Gson();
            String json = null;
            try {
                json = gson.toJson(brotherSister);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }

}
