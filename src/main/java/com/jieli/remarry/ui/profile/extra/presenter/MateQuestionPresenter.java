/*
 * Fetches the mate-question data through the question service and passes the result to the view.
 * Non-null data goes to showIssueData. A server failure passes its own message to showError. A
 * transport error shows the localized network-error text instead.
 */
package com.jieli.remarry.ui.profile.extra.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.IssueData;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.QaService;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.profile.extra.view.MateQuestionView;

public class MateQuestionPresenter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * issueData view
     */
    private MateQuestionView view;

    /**
     * Qa Service
     */
    private QaService qaService;

    /**
     * UserService
     */
    private UserService userService;

    /**
     * The service proxies are created once here so every load call reuses them. The context is
     * kept to resolve the network-error string in onError.
     */
    public MateQuestionPresenter(Context context, MateQuestionView view) {
        this.context = context;
        this.view = view;
        qaService = RetrofitClient.create(context, QaService.class);
        userService = RetrofitClient.create(context, UserService.class);
    }

    /**
     * 请求issueData，更新ui
     */
    public void loadMateQuestions() {
        RequestExecutor.execute(qaService.listMateQuestion(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<IssueData>>() {
                    @Override
                    public void onSuccess(ZAResponse<IssueData> response) {
                        // A successful response with no data is dropped quietly: the view gets
                        // neither showIssueData nor showError.
                        if(response.data != null) {
                            view.showIssueData(response.data);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        view.showError(message);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // onFailure forwards the server's message, while this path has none to
                        // show and falls back to a fixed localized tip.
                        view.showError(context.getString(R.string.network_error_tip));
                    }
                }));
    }
}
