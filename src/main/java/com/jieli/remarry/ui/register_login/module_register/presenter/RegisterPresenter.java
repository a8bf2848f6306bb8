/*
 * Base for both registration presenters: it stores the context, the view and a RegisterService,
 * and sends the phoneRegister request. The request's lifecycle toggles the view's loading state.
 * Success and failure go to two abstract hooks, so each step gives the same request its own
 * meaning, such as moving on to verification or restarting a countdown.
 */
package com.jieli.remarry.ui.register_login.module_register.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.ui.register_login.base.FormValidator;
import com.jieli.remarry.ui.register_login.base.LoadView;

public abstract class RegisterPresenter extends FormValidator {

    /**
     * Held as a LoadView so this base class can show and hide loading for either step's view.
     */
    protected LoadView view;
    protected RegisterService service;

    public RegisterPresenter(Context context, LoadView view) {
        this.context = context;
        this.service = RetrofitClient.create2(this.context, RegisterService.class);
        this.view = view;
    }

    public void register(String phone, String password) {
        // onStart shows loading, and onFinish and onError hide it. Failures that carry a code and
        // message go to onRegisterFailed, while thrown errors also get the handler's default
        // treatment through super.
        RequestExecutor.execute(service.phoneRegister(phone, password), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
            @Override
            public void onFinish() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(ZAResponse response) {
                onRegisterSucceeded();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                onRegisterFailed(errorCode, errorMessage);
            }


            @Override
            public void onError(Throwable error) {
                super.onError(error);
                view.hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    view.showLoading();
                }
            }
        }));
    }

    public abstract void onRegisterSucceeded();

    public abstract void onRegisterFailed(String errorCode, String errorMessage);

}
