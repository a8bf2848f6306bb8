/*
 * Callbacks for the question screen: summary counts via BaseInfoEntity, pages of questions with an
 * isFirstLoad flag, praise-dot changes, errors, completion, and onAnswerVoted with question and
 * answer positions.
 */
package com.jieli.remarry.ui.opinion.view;

import com.jieli.remarry.ui.opinion.entity.BaseInfoEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQuestionEntity;

import java.util.ArrayList;

/**
 * 观点问题模块view层
 */

public interface OpinionQuestionView {

    void onLoadComplete();

    void onError(String error);

    void onInfoLoaded(BaseInfoEntity entity);

    void onQuestionsLoaded(boolean isFirstLoad, ArrayList<OpinionQuestionEntity.Question> questions);

    void onPraiseDotChanged(boolean hasPraiseDot);

    void onFinish();

    void onAnswerVoted(int qPos, int aPos);

}
