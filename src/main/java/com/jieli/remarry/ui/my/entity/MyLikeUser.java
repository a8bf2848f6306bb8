/*
 * Wraps the liked users returned in divorcers; the outer entity has an empty key, while each
 * nested User is keyed by its uid.
 */
package com.jieli.remarry.ui.my.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

/**
 * <strong>喜欢的离异男女BaseEntity</strong><br/>
 */
public class MyLikeUser extends BaseEntity{
    public ArrayList<User> divorcers;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

    public static class User extends BaseEntity {
        public int uid;
        public String avatar;
        public boolean isLock;
        public boolean isLikeEachOther;
        public boolean isDivorcerVip;
        public String nickname;
        public String[] advantageInfos;
        public String sessionId;

        /**
         * The uid as a string is the only key, e.g. uid 42 gives {"42"}, so two entries with the
         * same uid share a key.
         */
        @Override
        public String[] uniqueKey() {
            return new String[]{String.valueOf(uid)};
        }
    }
}
