/*
 * Callbacks for the praise list and the published-opinion list. Each load passes its items with an
 * isFirstLoad flag, and onNoMoreData and hideLoading are separate signals.
 */
package com.jieli.remarry.ui.opinion.view;

import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPraisedEntity;

import java.util.ArrayList;

/**
 * 观点点赞/发表的view层
 */

public interface OpinionPraiseView {

    void onNoMoreData();

    void hideLoading();

    void onPraisesLoaded(boolean isFirstLoad, ArrayList<OpinionPraisedEntity.Praise> praisedPoints);

    void onPointsLoaded(boolean isFirstLoad, ArrayList<OpinionPointEntity.Point> points);

}
