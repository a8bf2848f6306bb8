/*
 * Opinion with author data (uid, gender, age, nickname, avatar) added to BaseOpinionEntity. Its
 * TYPE_TEXT and TYPE_VOICE repeat the parent's values, and OpinionViews.setTruncatedContent posts
 * only this subtype on click.
 */
package com.jieli.remarry.ui.opinion.entity;

/**
 * 用户意见
 */

public class OpinionEntity extends BaseOpinionEntity {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOICE = 2;

    public int age;
    public int qPos;
    public int pointId = -1;// -1为默认值
    public int uid;
    public int gender;
    public boolean isGuide;// 是否为导览意见
    public String nickname;
    public String avatar;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
