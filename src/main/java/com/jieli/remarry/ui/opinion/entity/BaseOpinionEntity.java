/*
 * Common fields for one opinion item: text content, praise flag and count, message type with
 * duration, and transient UI flags that OpinionViews reads and updates while binding.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class BaseOpinionEntity extends BaseEntity {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOICE = 2;

    public String content;
    public boolean hasPraise;
    public int praiseNum;
    public boolean isAnim;// 是否需要动画
    public boolean audioIsPlay = false;// 语音意见是否播放

    public int msgType;
    public int duration;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

}
