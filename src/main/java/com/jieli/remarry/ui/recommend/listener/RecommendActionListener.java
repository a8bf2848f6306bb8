package com.jieli.remarry.ui.recommend.listener;

import com.jieli.remarry.ui.recommend.entity.RecommendCondition;

public interface RecommendActionListener {

    void bindViews();

    void onConditionChanged(RecommendCondition condition);

    /**
     * Receives a picture id, while onLinkClick below receives a URL.
     */
    void onPictureClick(String id);

    void onLinkClick(String url);
}
