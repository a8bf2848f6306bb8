/*
 * Fetches recommendation data and records profile visits. loadRecommendData passes a non-null
 * result to onDataLoaded; both server failures and transport errors are logged and then go to
 * onRefresh. recordVisit2 sends and forgets: it creates a VisitorService on each call and ignores
 * the reply.
 */
package com.jieli.remarry.ui.recommend.presenter;

import android.content.Context;
import android.util.Log;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RecommendService;
import com.jieli.remarry.retrofit.services.VisitorService;
import com.jieli.remarry.ui.recommend.listener.RecommendDataListener;
import com.jieli.remarry.ui.recommend.entity.RecommendData;

public class RecommendDataPresenter {
    private Context context;
    private RecommendService service;
    private RecommendDataListener view;

    public RecommendDataPresenter(Context context, RecommendDataListener listener) {
        this.context = context;
        this.view = listener;
        this.service = RetrofitClient.create2(context, RecommendService.class);
    }

    public void loadRecommendData() {
        RequestExecutor.execute(service.getRecommendData(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<RecommendData>>() {
            @Override
            public void onSuccess(ZAResponse<RecommendData> response) {
                // A success with null data calls neither onDataLoaded nor onRefresh, so the
                // listener hears nothing.
                if (response.data != null) {
                    view.onDataLoaded(response.data);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e("###", "fail");
                // The server's code and message are dropped; failure and error reach the listener
                // as the same onRefresh call.
                view.onRefresh();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("###", "error");
                e.printStackTrace();
                view.onRefresh();
            }
        }));
    }

    public void recordVisit2(int visited) {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // visits to one's own profile are not recorded
        if(account == null || account.uid != visited){
            RequestExecutor.execute(RetrofitClient.create2(context, VisitorService.class).recordVisit(visited),
                    new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
                        // The success body is empty, and failures are left to NetworkErrorHandler,
                        // so the caller never learns the outcome.
                        @Override
                        public void onSuccess(ZAResponse response) {
                        }
                    }));
        }
    }

}
