/*
 * Loads a question set about a prospective partner and saves the question ids the user chose,
 * reporting through an IssueCallback. A server-side failure passes the server's message to the
 * callback. A transport error passes the localized network error text, which is why both methods
 * take a Context.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.IssueData;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.my.callback.IssueCallback;

import java.util.Arrays;

public class PreMateQuestionPresenter {

    private IssueCallback view;
    private MyService service;

    public PreMateQuestionPresenter(Context context, IssueCallback view){

        this.view = view;
        service = RetrofitClient.create(context, MyService.class);
    }

    public void loadPreMateQuestion(final Context context){

        RequestExecutor.execute(service.getPreMateQuestion(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<IssueData>>(){
            @Override
            public void onSuccess(ZAResponse<IssueData> response) {
                // data is forwarded without a null check, so onIssueLoaded may receive null.
                view.onIssueLoaded(response.data);
            }

            @Override
            public void onFailure(String code, String message) {
                view.onIssueFailed(message);
            }

            @Override
            public void onError(Throwable e) {
                view.onIssueFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }

    public void saveQuestionChoice(int[] ids, final Context context){

        // The ids are sent as one string in Arrays.toString form. For example, {3, 7} becomes "[3,
        // 7]", an empty array becomes "[]" and a null array becomes "null".
        RequestExecutor.execute(service.saveChooseQuestion(Arrays.toString(ids)), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>(){

            @Override
            public void onSuccess(ZAResponse<Void> response) {
                view.bindViews();
            }

            // Both failure paths report through onIssueSaved with a text meant for display.
            @Override
            public void onFailure(String code, String message) {
                view.onIssueSaved(message);
            }

            @Override
            public void onError(Throwable e) {
                view.onIssueSaved(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
