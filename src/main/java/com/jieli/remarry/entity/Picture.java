/*
 * Entity for a user picture that may be uploaded or still local.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class Picture extends BaseEntity {

    public boolean allowAvatar;// 是否允许设置为头像
    public int auditStatus; // 审核状态
    public boolean isAvatar;
    public int pictureId;// 图片id
    public String pictureUrl; // 已上传图片地址
    public String uploadFileName; // 本地图片地址

    @Override
    public String[] uniqueKey() {
        // Before the server assigns an id the local file name is the key, after it the id.
        // Example: pictureId 0 with uploadFileName "a.jpg" gives {"a.jpg"}; pictureId 12 gives
        // {"12"}.
        if (pictureId == 0) {
            return new String[]{uploadFileName};
        } else {
            return new String[]{String.valueOf(pictureId)};
        }
    }
}
