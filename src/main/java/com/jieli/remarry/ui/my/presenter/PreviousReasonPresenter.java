/*
 * Fetches the user's previously saved divorce reason through MyService and hands it to a
 * DivorceReasonCallback. The service is created once in the constructor, and each
 * loadPreviousReason call is one request.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.my.callback.DivorceReasonCallback;
import com.jieli.remarry.ui.my.entity.MyDivorceReason;

public class PreviousReasonPresenter {

    private DivorceReasonCallback view;
    private MyService service;
    private Context context;

    public PreviousReasonPresenter(Context context, DivorceReasonCallback view){

        this.context = context;
        this.view = view;
        service = RetrofitClient.create(this.context, MyService.class);
    }

    public void loadPreviousReason(){

        RequestExecutor.execute(service.getPreviousReason(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<MyDivorceReason>>() {
            @Override
            public void onSuccess(ZAResponse<MyDivorceReason> response) {
                // data goes to the callback without a null check, so onReasonLoaded may receive
                // null.
                view.onReasonLoaded(response.data);
            }

            @Override
            public void onError(Throwable e) {
                // A network error shows a toast to the user and does not call the callback.
                ToastUtil.show(context, R.string.network_error_tip, 0);
            }
        }));
    }
}
