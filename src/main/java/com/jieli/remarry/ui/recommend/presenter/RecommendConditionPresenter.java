/*
 * Loads and saves the user's recommendation filter (age range, salary, child and house
 * preferences) through RecommendService and reports each outcome to a RecommendActionListener. A
 * loaded condition goes to onConditionChanged, and load failure text goes to onPictureClick. A
 * successful save calls bindViews, and save failure text goes to onLinkClick. On transport errors
 * both calls pass the shared network-error string, so the listener always gets displayable text.
 */
package com.jieli.remarry.ui.recommend.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RecommendService;
import com.jieli.remarry.ui.recommend.listener.RecommendActionListener;
import com.jieli.remarry.ui.recommend.entity.RecommendCondition;

public class RecommendConditionPresenter {
    private Context context;
    private RecommendService service;
    private RecommendActionListener view;

    public RecommendConditionPresenter(Context context, RecommendActionListener listener) {
        this.context = context;
        this.view = listener;
        this.service = RetrofitClient.create2(context, RecommendService.class);
    }

    public void loadCondition() {
        RequestExecutor.execute(service.getRecommendCondition(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<RecommendCondition>>() {
            @Override
            public void onSuccess(ZAResponse<RecommendCondition> response) {
                // A success with null data calls no listener method, so the view gets neither a
                // condition nor an error.
                if (response.data != null) {
                    view.onConditionChanged(response.data);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // The server's message is passed on unchanged; code is ignored.
                view.onPictureClick(message);
            }

            @Override
            public void onError(Throwable e) {
                view.onPictureClick(context.getString(R.string.network_error_tip));
            }
        }));
    }

    /**
     * condition must not be null, because its fields are read directly. The six fields are sent as
     * separate request parameters in this order.
     */
    public void saveCondition(RecommendCondition condition) {
        RequestExecutor.execute(service.saveRecommendCondition(condition.ageLowerLimit, condition.ageUpperLimit, condition.salary, condition.childCondition, condition.wantChild, condition.wantHouse),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
                    @Override
                    public void onSuccess(ZAResponse<Void> response) {
                        // The response body is ignored; success alone triggers bindViews.
                        view.bindViews();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        view.onLinkClick(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onLinkClick(context.getString(R.string.network_error_tip));
                    }
                }));
    }
}
