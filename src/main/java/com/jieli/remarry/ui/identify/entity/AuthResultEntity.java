/*
 * Auth attempt result: success flag, remaining face-detect attempts, a code and a failure reason;
 * uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.identify.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class AuthResultEntity extends BaseEntity {
    public boolean success;
    public int remindFaceDetectCount;//认证机会
    public String code;
    public String failReason;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
