/*
 * Requests visitor pages of ten from VisitorService and turns each outcome into calls on
 * VisitorListView. Page 1 is treated as the first load: an empty result or any failure there calls
 * bindViews. On later pages an empty result calls setNoMoreData, and a failure makes no view call
 * beyond what the superclass handler does. hideLoading is called from onFinish.
 */
package com.jieli.remarry.ui.visitor.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.VisitorService;
import com.jieli.remarry.ui.visitor.entity.VisitorListEntity;
import com.jieli.remarry.ui.visitor.view.VisitorListView;

public class VisitorListPresenter {

    private VisitorListView view;
    private VisitorService service;
    public VisitorListPresenter(Context context, VisitorListView view) {
        this.view = view;
        service = RetrofitClient.create(context, VisitorService.class);
    }

    public void loadVisitors(final int page) {
        // The page size 10 must match the threshold of 10 checked in onSuccess. A full page of 10
        // leaves paging open, so a final page of exactly 10 rows is only marked as the end once
        // one more request comes back empty.
        RequestExecutor.execute(service.getVisitorList(page, 10),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<VisitorListEntity>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.hideLoading();
                    }

                    @Override
                    public void onSuccess(ZAResponse<VisitorListEntity> data) {
                        // A null body, a null list and an empty list all count as no data, and
                        // onVisitorsLoaded is never called with an empty list. On page 1 bindViews
                        // is called instead, and on later pages paging is closed.
                        if (data.data == null || data.data.visitors == null || data.data.visitors.size() == 0) {
                            if (page == 1) {
                                view.bindViews();
                            } else {
                                view.setNoMoreData();
                            }
                            return;
                        }
                        // Rows are delivered before setNoMoreData. A short page, such as 7 rows,
                        // is passed on first and then marks the end of paging.
                        view.onVisitorsLoaded(page, data.data.visitors);
                        if (data.data.visitors.size() < 10) {
                            view.setNoMoreData();
                        }
                    }


                    @Override
                    public void onFailure(String code, String msg) {
                        // The superclass handler runs first. Only page 1 falls back to bindViews,
                        // so a failed later page adds no further view call here.
                        super.onFailure(code, msg);
                        if (page == 1) {
                            view.bindViews();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (page == 1) {
                            view.bindViews();
                        }
                    }
                })

        );
    }
}
