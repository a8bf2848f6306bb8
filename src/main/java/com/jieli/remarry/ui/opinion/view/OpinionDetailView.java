/*
 * Callbacks for the opinion detail screen. They report load progress and errors, the question
 * detail, pages of opinions with an index, the outcome of submitting an answer and the result of a
 * praise action.
 */
package com.jieli.remarry.ui.opinion.view;

import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;

import java.util.List;

/**
 * 观点详情view层
 */

public interface OpinionDetailView {

    void showProgress(boolean isFirstLoad);

    void showError(String error);

    void bindViews();

    void onLoadStart();

    void onDetailLoaded(OpinionDetailEntity detail);

    void onPointsLoaded(int index, List<OpinionEntity> points);

    void onLoadFinish();

    void onRefreshComplete();

    void onAnswerSubmitted(int questionId, String pointContent, int pointId, String imgURL, int result);

    void onPraiseResult(boolean isPraise, String errMsg, int index, int addNums);

}
