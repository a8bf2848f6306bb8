/*
 * Logs in with a phone number and password, then fetches a login helper record, and from it stores
 * the account and starts the IM session. The two requests are chained with flatMap and run through
 * RequestExecutor. The ResponseSubscriber's onStart shows the LoadView loading, and each outcome
 * hides it. Subclasses receive context, view and loginService from the constructor and implement
 * onLoginSuccess and onLoginError, which report the result.
 */
package com.jieli.remarry.ui.register_login.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.LoginService;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.entity.LoginHelperEntity;

import rx.Observable;
import rx.functions.Func1;

public abstract class LoginPresenter extends FormValidator {
    protected LoginService loginService;
    protected LoadView view;


    public LoginPresenter(Context context, LoadView view) {
        this.context = context;
        // One service instance is created per presenter and used for both requests in login.
        loginService = RetrofitClient.create2(context, LoginService.class);
        this.view=view;
    }


    /**
     * Called after the credentials and account data have been stored, with the same phone and
     * password that were passed to login.
     */
    protected abstract void onLoginSuccess(String phone, String password);

    /**
     * Gets the server's code and message when phoneLogin reports an error, and null for both on a
     * failure or error of the chained request.
     */
    protected abstract void onLoginError(String errorCode, String errorMessage);


    /**
     * 登录服务器
     *
     * @param phone    登录手机号
     * @param password 登录密码
     */
    public void login(final String phone, final String password) {

        RequestExecutor.execute(
                loginService.phoneLogin(phone, password)
                        .flatMap(new Func1<ZAResponse, Observable<ZAResponse<LoginHelperEntity>>>() {
                            @Override
                            public Observable<ZAResponse<LoginHelperEntity>> call(final ZAResponse response) {
                                Observable<ZAResponse<LoginHelperEntity>> observable = null;
                                // The helper request is made only when the login response is not
                                // marked as an error.
                                if (!response.isError) {
                                    observable = loginService.getLoginHelper();
                                } else {
                                    // Hides the loading and reports the server's error code and
                                    // message on the main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.hideLoading();
                                            onLoginError(response.errorCode,response.errorMessage);
                                        }
                                    });
                                }
                                // When the login response is an error, null is returned here.
                                return observable;
                            }
                        }),
                new ResponseSubscriber<ZAResponse<LoginHelperEntity>>(new NetworkErrorHandler<ZAResponse<LoginHelperEntity>>() {

                    @Override
                    public void onSuccess(ZAResponse<LoginHelperEntity> stringZAResponse) {
                        view.hideLoading();
                        // The credentials and the auto-login flag are saved even when the response
                        // carries no data.
                        UserDataPrefs.getInstance().saveAccount(phone, password);
                        UserDataPrefs.getInstance().setAutoLogin(true);
                        LoginHelperEntity helperEntity = stringZAResponse.data;
                        // With no data, no account or IM session is set up, but onLoginSuccess is
                        // still called below.
                        if (helperEntity != null) {
                            ZAAccount zaAccount = new ZAAccount();
                            zaAccount.uid = helperEntity.uid;
                            zaAccount.isVip = helperEntity.isDivorceVip;
                            zaAccount.maritalStatus = helperEntity.maritalStatus;
                            zaAccount.needFillUserInfo = helperEntity.needFillUserInfo;
                            zaAccount.needBirthplace = helperEntity.needBirthplace;
                            zaAccount.needRemarriagePlan = helperEntity.needRemarriagePlan;
                            zaAccount.maritalStatus = helperEntity.maritalStatus;
                            zaAccount.nickName = helperEntity.nickname;
                            zaAccount.gender = helperEntity.gender;
                            zaAccount.avatar = helperEntity.avatar;
                            zaAccount.age = helperEntity.age;
                            zaAccount.canLookPhotos = helperEntity.canLookPhotos;
                            zaAccount.identify = helperEntity.identify;
                            zaAccount.sensitiveSwitch=helperEntity.sensitiveSwitch;
                            zaAccount.sensitiveVersion=helperEntity.sensitiveVersion;
                            zaAccount.identifyFailReport=helperEntity.identifyFailReport;
                            zaAccount.recommendPageType=helperEntity.recommendPageType;
                            AccountManager.getInstance().setAccount(zaAccount);
                            // The IM login uses the accId and token from the helper record, after
                            // the account has been stored in AccountManager.
                            ImManager.login(context, helperEntity.accId, helperEntity.token);
                            ImManager.nickname = helperEntity.nickname;
                            // The VIP and non-VIP chat list documents are stored separately as
                            // JSON strings made by Gson.
                            CommonPrefs.getInstance().setVipMessageListDocument(new Gson().toJson(helperEntity.chatListDocumentsVip));

                            CommonPrefs.getInstance().setMessageListDocument(new Gson().toJson(helperEntity.chatListDocumentsNotVip));
                        }

                        onLoginSuccess(phone, password);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // After the base handling, the subclass gets null for both code and
                        // message, so it cannot tell this case from onError.
                        super.onFailure(errorCode, errorMessage);
                        view.hideLoading();
                        onLoginError(null,null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.hideLoading();
                        onLoginError(null,null);
                    }
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Loading is shown when the subscription starts; success, failure and
                        // error each hide it again.
                        view.showLoading();
                    }
                })

        );
    }

}
