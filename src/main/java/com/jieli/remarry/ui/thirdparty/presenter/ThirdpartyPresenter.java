/*
 * Runs the network requests behind the profile screen for another user and hands the results to a
 * ThirdpartyView. Each public method wraps a NetworkErrorHandler in a ResponseSubscriber and
 * passes the service call to RequestExecutor.execute, so results arrive through the handler's
 * callbacks rather than as return values. The context and view from the constructor are shared by
 * all requests. MyService is created once up front, while MessageService and VisitorService are
 * created fresh inside the single method that needs each one.
 */
package com.jieli.remarry.ui.thirdparty.presenter;

import android.content.Context;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MessageService;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.retrofit.services.VisitorService;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.ui.thirdparty.view.ThirdpartyView;

public class ThirdpartyPresenter {

    private Context context;
    private ThirdpartyView view;

    private MyService service;

    public ThirdpartyPresenter(Context context, ThirdpartyView view) {
        this.context = context;
        this.view = view;
        // Built once here and reused by loadEditInfo and loadUserProfile; the other two methods
        // create their own service for each call.
        service = RetrofitClient.create(context, MyService.class);
    }

    public void loadEditInfo() {
        ResponseSubscriber<ZAResponse<UserExtraInfoEntity>> subscriber = new ResponseSubscriber<>(
                new NetworkErrorHandler<ZAResponse<UserExtraInfoEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<UserExtraInfoEntity> response) {
                        // The payload is forwarded as is; unlike loadUserProfile, nothing here
                        // checks it for null.
                        UserExtraInfoEntity extraInfo = response.data;
                        view.showEditInfo(extraInfo);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // Both overrides only defer to the base handler, so failures and errors
                        // get NetworkErrorHandler's default treatment.
                        super.onFailure(errorCode, errorMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }
        );
        RequestExecutor.execute(service.getMyEditInfo(), subscriber);
    }

    //举报用户
    public void reportUser(int uid) {
        MessageService messageService = RetrofitClient.create(context, MessageService.class);
        ResponseSubscriber<ZAResponse<Void>> subscriber = new ResponseSubscriber<>(
                new NetworkErrorHandler<ZAResponse<Void>>() {
                    @Override
                    public void onSuccess(ZAResponse<Void> response) {
                        ToastUtil.showToast(context, "举报成功");
                    }
                }
        );
        RequestExecutor.execute(messageService.report(uid), subscriber);
    }

    /**
     * loveIntroduce is not read on the client; it is passed straight through as a request
     * argument.
     */
    public void loadUserProfile(int uid, final String loveIntroduce) {
        ResponseSubscriber<ZAResponse<VisibleData>> subscriber = new ResponseSubscriber<>(
                new NetworkErrorHandler<ZAResponse<VisibleData>>() {
                    @Override
                    public void onFinish() {
                        view.bindViews();
                    }

                    @Override
                    public void onSuccess(ZAResponse<VisibleData> response) {
                        if (response.data == null) {
                            return;
                        }
                        view.showProfile(response.data);
                    }
                }
        );
        RequestExecutor.execute(service.getUserProfile(uid, loveIntroduce), subscriber);
    }

    public void recordVisit(int uid) {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // A visit is recorded only when no account is signed in or the viewed uid differs from the
        // signed-in uid, so opening your own profile sends nothing.
        if (account == null || account.uid != uid) {
            // This local variable shadows the MyService field of the same name within this block.
            VisitorService service = RetrofitClient.create(context, VisitorService.class);
            ResponseSubscriber<ZAResponse> subscriber = new ResponseSubscriber<>(
                    new NetworkErrorHandler<ZAResponse>() {
                        // The response body is ignored; failures still go through the handler's
                        // default callbacks.
                        @Override
                        public void onSuccess(ZAResponse response) {
                        }
                    }
            );
            RequestExecutor.execute(service.recordVisit(uid), subscriber);
        }
    }
}
