/*
 * Chat list payload holding a recent-visitor count and user details; uniqueKey returns null rather
 * than an empty array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatUser extends BaseEntity implements Serializable {
    /** 最近访客 */
    public int recentVisitor;
    public ArrayList<User> details;

    @Override
    public String[] uniqueKey() {
        return null;
    }
}
