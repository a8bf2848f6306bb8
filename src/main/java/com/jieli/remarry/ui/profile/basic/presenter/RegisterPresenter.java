/*
 * Registers the collected basic profile and then logs in through LoginPresenter, reporting each
 * stage to a NicknameView. register sends the profile fields as separate arguments, and success
 * calls onRegisterSuccess. The view then calls login, whose overridden outcome hooks lead to
 * goToMain or goToLogin. Any register error reaches the view as the generic network error text,
 * not the server's message.
 */
package com.jieli.remarry.ui.profile.basic.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.ui.profile.basic.view.NicknameView;
import com.jieli.remarry.ui.profile.entity.BasicProfileEntity;
import com.jieli.remarry.ui.register_login.base.LoginPresenter;

public class RegisterPresenter extends LoginPresenter {
    private RegisterService registerService;
    private NicknameView nicknameView;

    /**
     * The same view object acts as the LoadView for the base class and as the NicknameView here.
     */
    public RegisterPresenter(Context context, NicknameView loadView) {
        super(context, loadView);
        nicknameView = loadView;
        // Uses this.context, which the super constructor sets, so the service can only be built
        // after super runs.
        registerService = RetrofitClient.create(this.context, RegisterService.class);
    }

    public void register(BasicProfileEntity entity) {
        // The password is not part of this call; only the later login uses it.
        RequestExecutor.execute(registerService.register(entity.phone, entity.gender,
                entity.maritalStatus, entity.workCity, entity.birthday, entity.height,
                entity.education, entity.salary, entity.nickname), new ResponseSubscriber<>(
                new NetworkErrorHandler<ZAResponse<Void>>() {
                    @Override
                    public void onSuccess(ZAResponse<Void> data) {
                        nicknameView.onRegisterSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is dropped, and the view receives only the
                        // network_error_tip string.
                        nicknameView.onRegisterError(context.getString(R.string.network_error_tip));
                    }
                }
        ));
    }

    @Override
    protected void onLoginSuccess(String phone, String password) {
        nicknameView.goToMain();
    }

    @Override
    protected void onLoginError(String phone, String password) {
        // A failed automatic login sends the user to the login screen instead of retrying.
        nicknameView.goToLogin();
    }
}
