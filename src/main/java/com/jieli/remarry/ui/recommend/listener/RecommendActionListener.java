package com.jieli.remarry.ui.recommend.listener;

import com.jieli.remarry.ui.recommend.entity.RecommendCondition;

public interface RecommendActionListener {

    void bindViews();

    void onConditionChanged(RecommendCondition condition);

    /**
     * Receives the message of a failed load, while onLinkClick below receives that of a failed
     * save.
     */
    void onPictureClick(String id);

    void onLinkClick(String url);
}
