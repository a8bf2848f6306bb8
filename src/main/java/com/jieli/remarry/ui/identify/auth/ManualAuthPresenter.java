/*
 * Loads and submits manual identity authentication through one ManualAuthService, created in the
 * constructor and reused by both calls. loadManualAuthInfo shows the manual authentication info on
 * a ManualAuthView when the response carries data. submitManualAuth sends the name, ID number and
 * two ID-card image values. It shows a progress message at start, shows success on a successful
 * response, and hides the loading state on failure or error.
 */
package com.jieli.remarry.ui.identify.auth;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.ui.identify.callback.ManualAuthView;
import com.jieli.remarry.ui.identify.entity.ManualAuthInfoEntity;

public class ManualAuthPresenter {

    private ManualAuthService manualAuthService;
    private ManualAuthView view;

    public ManualAuthPresenter(Context context, ManualAuthView view) {
        this.manualAuthService = RetrofitClient.create2(context, ManualAuthService.class);
        this.view = view;
    }

    public void loadManualAuthInfo() {
        RequestExecutor.execute(manualAuthService.getManualAuthInfo(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<ManualAuthInfoEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<ManualAuthInfoEntity> manualAuthInfoEntityZAResponse) {
                        // Null data leaves the view untouched. No failure callbacks are
                        // overridden, so errors get only the handler's default treatment.
                        if (manualAuthInfoEntityZAResponse.data != null) {
                            view.showManualAuthInfo(manualAuthInfoEntityZAResponse.data);
                        }
                    }
                }));
    }

    public void submitManualAuth(String name, String idCard, String idCardFront, String idCardBack) {
        // Null or empty image values are sent as an empty string, so the request never carries
        // null for either side of the card.
        if (TextUtils.isEmpty(idCardFront)) {
            idCardFront = "";
        }
        if (TextUtils.isEmpty(idCardBack)) {
            idCardBack = "";
        }

        RequestExecutor.execute(manualAuthService.
                        addManualAuth(name, idCard, idCardFront, idCardBack),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
                    @Override
                    public void onSuccess(ZAResponse zaResponse) {
                        view.showSubmitSuccess();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // The superclass runs first and hideLoading follows. The success path does
                        // not call hideLoading here and relies on showSubmitSuccess alone.
                        super.onFailure(code, message);
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        view.hideLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        view.showMessage("正在提交信息");
                    }
                }));

    }


}
