/*
 * Extends the base opinion entity with a question title, an optional tip and an opinionType.
 * RecommendOpinionView copies opinionType into msgType before rendering the opinion.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.ui.opinion.entity.BaseOpinionEntity;

public class RecommendOpinionEntity extends BaseOpinionEntity {

    private static final long serialVersionUID = -7692242535488340259L;

    /**
     * These are the values of opinionType. RecommendOpinionView draws any value other than 1 or 2
     * in the point style, not only 0.
     */
    public static final int TYPE_POINT = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_VOICE = 2;

    public String questionTitle;
    public String tip;
    public int opinionType;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
