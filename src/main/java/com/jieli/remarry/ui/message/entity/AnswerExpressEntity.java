/*
 * Reply to a declaration that adds a mutual-like flag and its text; uniqueKey returns an empty
 * array.
 */
package com.jieli.remarry.ui.message.entity;

import com.jieli.remarry.ui.recommend.entity.DeclareEntity;

public class AnswerExpressEntity extends DeclareEntity {
    public String likeEachOtherContent;
    public boolean isLikeEachOther;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
