/*
 * Sends a divorce reason string to MyService.saveDivorceReason and reports the outcome to a
 * ProgressCallback. The service is built once in the constructor and reused for every save, and
 * each saveDivorceReason call is a separate request.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.my.callback.ProgressCallback;

public class DivorceReasonPresenter {

    private ProgressCallback view;
    private MyService service;

    public DivorceReasonPresenter(Context context, ProgressCallback view){

        this.view = view;
        service = RetrofitClient.create(context, MyService.class);
    }

    /**
     * reason is passed to the request unchanged, with no trimming or empty check first.
     */
    public void saveDivorceReason(String reason){

        RequestExecutor.execute(service.saveDivorceReason(reason), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {

                view.onFailed("");
            }

            @Override
            public void onError(Throwable e) {
                view.bindViews();
            }
        }));
    }
}
