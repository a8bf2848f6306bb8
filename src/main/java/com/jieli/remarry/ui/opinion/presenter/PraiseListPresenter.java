/*
 * Pages through the user's praises and the user's points for an OpinionPraiseView, and sends
 * praise and remove requests. Both lists share one pageNum: loadPraises and loadPoints reset it to
 * 1 and show the first page, and each successful page increments it for the matching load-more
 * call. Because the counter is shared, run a list's reset method before its load-more, or paging
 * continues from the other list's count.
 */
package com.jieli.remarry.ui.opinion.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.OpinionService;
import com.jieli.remarry.ui.opinion.view.OpinionPraiseView;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPraisedEntity;

public class PraiseListPresenter {
    private OpinionPraiseView view;
    private OpinionService service;
    /**
     * pageSize is fixed at 15; pageNum is the next page to request and is 0 until a reset method
     * runs.
     */
    private int pageNum, pageSize = 15;

    public PraiseListPresenter(Context context, OpinionPraiseView view) {
        this.view = view;
        this.service = RetrofitClient.create2(context, OpinionService.class);
    }

    public void loadMorePraises() {
        RequestExecutor.execute(service.getMyPraise(pageNum, pageSize), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionPraisedEntity>>() {

            @Override
            public void onFinish() {
                // No super call; the loading indicator is hidden whatever the outcome.
                view.hideLoading();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionPraisedEntity> response) {
                if (response.data != null) {
                    // A null body changes nothing; an empty list calls onNoMoreData without
                    // advancing pageNum, so a repeat call asks for the same page.
                    if (response.data.praises != null && !response.data.praises.isEmpty()) {
                        pageNum++;
                        view.onPraisesLoaded(false, response.data.praises);
                    } else {
                        view.onNoMoreData();
                    }
                }
            }
        }));
    }

    public void removeRefuse(int opinionId) {
        // The response is ignored and the view is not notified.
        RequestExecutor.execute(service.removeRefuse(opinionId), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
            @Override
            public void onSuccess(ZAResponse response) {

            }
        }));
    }

    /**
     * 点赞
     *
     * @param opinionId 观点ID
     * @param pointId   启航点ID
     * @param isOpinion 是否是从观点赞起
     */
    public void praisePoint(int opinionId, int pointId, int isOpinion) {
        // Fire-and-forget; neither success nor failure reaches the view.
        RequestExecutor.execute(service.praisePoint(opinionId, pointId, isOpinion), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
            @Override
            public void onSuccess(ZAResponse response) {
            }
        }));
    }

    public void loadPraises() {
        // Example: reset to 1, fetch page 1, and on success pageNum becomes 2 for loadMorePraises.
        pageNum = 1;
        RequestExecutor.execute(service.getMyPraise(pageNum, pageSize), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionPraisedEntity>>() {

            @Override
            public void onFinish() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionPraisedEntity> response) {
                if (response.data != null) {
                    pageNum++;
                    // true tells the view to replace its list; the list may be null or empty and
                    // is passed on anyway.
                    view.onPraisesLoaded(true, response.data.praises);
                }
            }
        }));
    }

    public void loadMorePoints() {
        RequestExecutor.execute(service.getMyPoint(pageNum, pageSize), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionPointEntity>>() {

            @Override
            public void onFinish() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionPointEntity> response) {
                if (response.data != null) {
                    // Same rule as the praise list: only a non-empty page advances pageNum.
                    if (response.data.points != null && !response.data.points.isEmpty()) {
                        pageNum++;
                        view.onPointsLoaded(false, response.data.points);
                    } else {
                        view.onNoMoreData();
                    }
                }
            }
        }));
    }

    public void loadPoints() {
        // Resets the shared counter, so this also restarts praise paging.
        pageNum = 1;
        RequestExecutor.execute(service.getMyPoint(pageNum, pageSize), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionPointEntity>>() {

            @Override
            public void onFinish() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionPointEntity> response) {
                if (response.data != null) {
                    pageNum++;
                    // pageNum advances whenever the body is non-null, even if the points list is
                    // empty.
                    view.onPointsLoaded(true, response.data.points);
                }
            }
        }));
    }
}
