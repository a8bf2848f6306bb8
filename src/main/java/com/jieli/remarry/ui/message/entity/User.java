/*
 * Chat partner row with profile, session, last message time and text, unread count and status
 * flags; isExist defaults to true.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class User extends BaseEntity{
    public String avatar;
    public int uid;
    public String nickname;
    public String sessionId;
    public long sendTime;
    public long unReadCount;
    public String lastChatContent;

    /** true-正常， false-被删除 */
    public boolean isExist = true;

    public boolean isOnline;
    public boolean readable;
    public boolean isDivorceVip;

    public boolean isLikeEachOther;

    /**
     * Keys the user by uid as a string, so uid 42 gives {"42"}. This is the only entity here whose
     * key is not empty or null.
     */
    @Override
    public String[] uniqueKey() {
        return new String[]{String.valueOf(uid)};
    }
}
