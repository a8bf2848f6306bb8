/*
 * Opening state for a chat screen: flags for answered, send and read permission, mutual-like
 * status and its text, and the QAs list of questions with their answer options.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

public class ChatDetailInitData extends BaseEntity{
    public boolean hasAnswered;
    public boolean sendable;
    public boolean readable;
    public boolean isLikeEachOther;
    public String likeEachOtherContent;
    public ArrayList<QaQuestion> QAs;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
