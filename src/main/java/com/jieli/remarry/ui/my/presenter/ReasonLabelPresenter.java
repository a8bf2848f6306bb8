/*
 * Sends a chosen reason label to MyService.saveReasonLabel and notifies a MessageCallback of the
 * result. One service instance, built in the constructor, serves every call.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.my.callback.MessageCallback;

public class ReasonLabelPresenter {

    private MessageCallback view;
    private MyService service;

    public ReasonLabelPresenter(Context context, MessageCallback view){

        this.view = view;
        service = RetrofitClient.create(context, MyService.class);
    }

    /**
     * label goes into the request unchanged, with no null or empty check. Server-side failures are
     * left to NetworkErrorHandler, since onFailure is not overridden here.
     */
    public void saveReasonLabel(String label){

        RequestExecutor.execute(service.saveReasonLabel(label), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>(){

            @Override
            public void onSuccess(ZAResponse<Void> response) {

                view.onMessage("");
            }

            @Override
            public void onError(Throwable e) {
                view.bindViews();
            }
        }));
    }
}
