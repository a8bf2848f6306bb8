/*
 * Mutable holder for the basic registration answers, filled one field per step (gender in
 * SexFragment, nickname in NicknameFragment) and sent by RegisterPresenter.register.
 */
package com.jieli.remarry.ui.profile.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class BasicProfileEntity extends BaseEntity {
    public String phone;
    public String password;
    /**
     * 0 for the man button and 1 for the woman button, as set in SexFragment.
     */
    public int gender;
    public String nickname;
    public int maritalStatus;
    public int workCity;
    public String birthday;
    public int height;
    public int education;
    public int salary;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
