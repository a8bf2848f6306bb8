/*
 * Auth state from the server: status holds one of the STATUS_ constants (0, 1, 2, 3 or -3),
 * alongside whether video auth was bought and how many attempts remain; uniqueKey returns an empty
 * array.
 */
package com.jieli.remarry.ui.identify.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class AuthStatusEntity extends BaseEntity {

    public static final int STATUS_UNAUTH = 0;
    public static final int STATUS_VIDEO_AUTHED = 1;
    public static final int STATUS_MANUAL_AUTHING = 2;
    public static final int STATUS_MANUAL_AUTHED = 3;
    public static final int STATUS_MANUAL_AUTH_FAILED = -3;

    public boolean isFaceDetectBought;//是否已购买视频认证
    public int remindFaceDetectCount;//认证机会
    public int status;//认证状态


    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
