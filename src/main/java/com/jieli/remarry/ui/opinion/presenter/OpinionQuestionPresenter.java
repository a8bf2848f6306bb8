/*
 * Loads base info and pages through questions for an OpinionQuestionView, and sends praise and
 * agree requests. Paging state lives in pageNum: refreshQuestions resets it to 1, and each
 * successful page increments it, so loadMoreQuestions asks for the page after the last one
 * received. Call refreshQuestions first, since pageNum is 0 until then.
 */
package com.jieli.remarry.ui.opinion.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.OpinionService;
import com.jieli.remarry.ui.opinion.view.OpinionQuestionView;
import com.jieli.remarry.ui.opinion.entity.BaseInfoEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQuestionEntity;

public class OpinionQuestionPresenter {
    private OpinionQuestionView view;
    private OpinionService service;
    /**
     * pageSize is fixed at 15; pageNum is the next page to request and starts at 0.
     */
    private int pageNum, pageSize = 15;

    public OpinionQuestionPresenter(Context context, OpinionQuestionView view) {
        this.view = view;
        this.service = RetrofitClient.create2(context, OpinionService.class);
    }

    public void loadBaseInfo() {
        RequestExecutor.execute(service.getBaseInfo(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<BaseInfoEntity>>() {


            @Override
            public void onFinish() {
                // No super call here, so finishing only notifies the view.
                view.onLoadComplete();
            }

            @Override
            public void onSuccess(ZAResponse<BaseInfoEntity> response) {
                view.onInfoLoaded(response.data);
            }

            @Override
            public void onFailure(String status, String errorMsg) {
                view.onError(errorMsg);
            }

            @Override
            public void onError(Throwable e) {
                // super runs first, then the view gets an empty message, unlike onFailure, which
                // passes the server text.
                super.onError(e);
                view.onError("");
            }
        }));
    }

    public void praisePoint(int opinionId, int pointId, int isOpinion) {
        // Fire-and-forget: success does nothing and nothing reaches the view.
        RequestExecutor.execute(service.praisePoint(opinionId, pointId, isOpinion), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
            @Override
            public void onSuccess(ZAResponse response) {
            }
        }));
    }

    /**
     * Only opinionId and isOpinion are sent; pointId and position are only echoed back to the view
     * on success.
     */
    public void agreeOpinion(final int opinionId, final int pointId, final int position, int isOpinion) {
        RequestExecutor.execute(service.opinionAgree(opinionId, isOpinion),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.onPraiseDotChanged(false);
                    }

                    @Override
                    public void onSuccess(ZAResponse response) {
                        view.onAnswerVoted(pointId, position);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onPraiseDotChanged(true) at start and false at finish bracket the
                        // request for the view.
                        view.onPraiseDotChanged(true);
                    }
                }));
    }

    public void loadMoreQuestions() {
        RequestExecutor.execute(service.getMoreQuestion(pageNum, pageSize),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionQuestionEntity>>() {

                    @Override
                    public void onFinish() {
                        view.onLoadComplete();
                    }

                    @Override
                    public void onSuccess(ZAResponse<OpinionQuestionEntity> response) {
                        // A null body changes nothing; an empty list calls view.onFinish and
                        // leaves pageNum unchanged, so the next call asks for the same page.
                        if (response.data != null) {
                            if (response.data.questions != null && !response.data.questions.isEmpty()) {
                                pageNum++;
                                view.onQuestionsLoaded(false, response.data.questions);
                            } else {
                                view.onFinish();
                            }
                        }
                    }
                }));
    }

    public void refreshQuestions() {
        // Example: refresh requests page 1, success moves pageNum to 2, and the next
        // loadMoreQuestions requests page 2.
        pageNum = 1;
        RequestExecutor.execute(service.getMoreQuestion(pageNum, pageSize), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionQuestionEntity>>() {
            @Override
            public void onFinish() {
                view.onLoadComplete();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionQuestionEntity> response) {
                if (response.data != null) {
                    // On refresh, pageNum advances and the list is passed on even if it is null or
                    // empty.
                    pageNum++;
                    view.onQuestionsLoaded(true, response.data.questions);
                }
            }
        }));
    }
}
