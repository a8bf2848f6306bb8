/*
 * Runs the inherited login and turns its result into navigation on the splash view. Success calls
 * bindViews; failure shows the reason as a toast when there is one and then calls goToEntrance.
 */
package com.jieli.remarry.ui.splash.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.ui.register_login.base.LoginPresenter;
import com.jieli.remarry.ui.splash.view.SplashView;

public class SplashPresenter extends LoginPresenter {

    private SplashView splashView;

    public SplashPresenter(Context context, SplashView view) {
        super(context, view);
        this.splashView = view;
    }

    @Override
    protected void onLoginSuccess(String phone, String password) {
        splashView.bindViews();
    }

    @Override
    protected void onLoginError(String phone, String reason) {
        // A null or empty reason skips the toast, but navigation to the entrance still happens.
        if (!TextUtils.isEmpty(reason)) {
            //提示登陆失败原因
            ToastUtil.show(context, reason);
        }
        splashView.goToEntrance();
    }
}
