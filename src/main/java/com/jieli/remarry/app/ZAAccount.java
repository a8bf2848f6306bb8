/*
 * Serializable snapshot of the signed-in user's profile and feature flags, held in public fields;
 * the nickname and avatar start as empty strings, not null.
 */
package com.jieli.remarry.app;

import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;

import java.io.Serializable;

public class ZAAccount implements Serializable {

    /**
     * Fixed so accounts serialized earlier still deserialize after fields change; changing it
     * makes them unreadable.
     */
    private static final long serialVersionUID = -5783314250560836642L;
    public String nickName = "";
    public int uid;
    public boolean isVip;
    public boolean needBirthplace;
    public int gender;
    public String avatar = "";

    public int maritalStatus; // 婚姻状态
    public int age; // 年龄
    public int recommendPageType;
    public boolean canLookPhotos; // 是否可以看全部照片/更多照片
    public boolean identifyFailReport;

    public boolean sensitiveSwitch; // 是否打开敏感词校验（true:打开，false:关闭）

    public boolean needRemarriagePlan; //是否需要填写再婚意愿
    public boolean needFillUserInfo; //是否需要完善个人信息
    public AuthStatusEntity identify; //认证信息

    public int sensitiveVersion; // 敏感词版本号

}
