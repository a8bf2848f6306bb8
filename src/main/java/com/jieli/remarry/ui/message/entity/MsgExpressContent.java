/*
 * Express-type message payload with title, like text, mutual-like state, like status and chat
 * text; isLikeEachOther is an int here, while the other entities use a boolean.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.io.Serializable;

public class MsgExpressContent extends BaseEntity implements Serializable {
    public String title;
    public String likeContent;
    public int isLikeEachOther;
    public String likeEachOtherContent;
    private static final long serialVersionUID = 5138368974582417219L;

    public int likeStatus;
    public String imContent;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
