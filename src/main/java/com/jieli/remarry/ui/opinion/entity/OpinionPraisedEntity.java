/*
 * List of praise records. Each Praise adds a user's uid, gender, nickname and avatar, plus
 * question and opinion text, to BaseOpinionEntity. OpinionPraiseView.onPraisesLoaded receives the
 * list.
 */
package com.jieli.remarry.ui.opinion.entity;

import com.jieli.remarry.network.entities.BaseEntity;

import java.util.ArrayList;

public class OpinionPraisedEntity extends BaseEntity {

    private static final long serialVersionUID = -1254659147322142249L;

    public ArrayList<Praise> praises;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }

    /**
     * Praise does not override uniqueKey, so it inherits the empty array of BaseOpinionEntity.
     */
    public static class Praise extends BaseOpinionEntity {

        private static final long serialVersionUID = -5230074462764075938L;

        public long timestamp;
        public int uid;
        public int gender;
        public int questionId;
        public String pointContent;
        public String nickname;
        public String avatar;
        public String questionTitle;
    }

}
