/*
 * Plain data holder for a login result: the session token, uid and accId, basic profile fields, a
 * set of feature flags, two QaChatDocumentEntity lists split by VIP status, an AuthStatusEntity
 * and recommendPageType. It has no logic of its own, and uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.register_login.entity;

import com.jieli.remarry.network.entities.BaseEntity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.message.entity.QaChatDocumentEntity;

import java.util.ArrayList;

public class LoginHelperEntity extends BaseEntity {
    public String token;
    public int uid;
    public int sensitiveVersion;
    public String accId;

    public int gender;
    public int age;
    public String nickname;
    public String avatar;

    public boolean sensitiveSwitch;
    public boolean canLookPhotos;
    public int maritalStatus;
    public boolean needRemarriagePlan;
    public boolean needBirthplace;
    public boolean isDivorceVip;
    public boolean identifyFailReport;
    public boolean needFillUserInfo;
    public ArrayList<QaChatDocumentEntity> chatListDocumentsVip;
    public ArrayList<QaChatDocumentEntity> chatListDocumentsNotVip;
    public AuthStatusEntity identify;
    public int recommendPageType;


    /**
     * The empty array means this entity supplies no key fields.
     */
    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
