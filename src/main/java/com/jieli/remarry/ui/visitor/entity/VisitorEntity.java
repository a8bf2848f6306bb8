package com.jieli.remarry.ui.visitor.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

/**
 * One entry of VisitorListEntity.visitors, as handed to VisitorListView.onVisitorsLoaded in server
 * order.
 */
public class VisitorEntity extends BaseEntity {

    /**
     * "nickname": 否    string    昵称
     * "avatar": 否    string    头像
     * "viewCount": 否    int    访问次数
     * "advantageInfos": 否    array    优势标签
     * "viewTimestamp": 否    long    访问时间
     * "hasNew":否  bool 新、旧访客（true：新访客，false：旧访客）
     */
    public int            uid;
    public String         nickname;
    public String         avatar;
    public int            viewCount;
    public List<String>   advantageInfos;
    public long           viewTimestamp;
    public boolean        isLikeEachOther;
    public boolean        hasNew;
    public boolean        isDivorcerVip;

    @Override
    public String[] uniqueKey() {
        return new String[]{String.valueOf(uid)};
    }
}
