/*
 * Sends single profile answers, birthplace and marriage plan, to the user service and reports the
 * outcome to a ProfileView. Each call builds a subscriber whose handler calls the view's matching
 * saved callback on success, shows the server's error text when the server answers with a failure,
 * and shows a generic network error string when the request itself throws. The context is used
 * both to create the service and to load that error string.
 */
package com.jieli.remarry.ui.profile.fillinfo;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.profile.view.ProfileView;

public class FillInfoPresenter {

    private ProfileView view;
    private Context context;
    private UserService userService;

    public FillInfoPresenter(Context context, ProfileView view) {
        this.context = context;
        this.view = view;
        // The service is created once here and reused by every request this presenter sends.
        this.userService = RetrofitClient.create2(context, UserService.class);
    }

    public void fillBirthPlace(int birthPlace) {
        ResponseSubscriber<ZAResponse<Void>> subscriber = new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {
                view.onBirthPlaceSaved();
            }

            @Override
            public void onFailure(String status, String errInfo) {
                // A failure answered by the server shows the server's own text as it is.
                view.showError(errInfo);
            }

            @Override
            public void onError(Throwable e) {
                // A thrown error shows the fixed network error string instead of the exception's
                // message.
                view.showError(context.getString(R.string.network_error_tip));
            }
        });
        // The request is handed to RequestExecutor with the subscriber; the result arrives later
        // through the handler above, not as a return value.
        RequestExecutor.execute(userService.fillBirthPlace(birthPlace), subscriber);
    }

    public void fillMarriagePlan(int marriagePlan) {
        ResponseSubscriber<ZAResponse<Void>> subscriber = new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {
                view.onMarriagePlanSaved();
            }

            @Override
            public void onFailure(String status, String errInfo) {
                view.showError(errInfo);
            }

            @Override
            public void onError(Throwable e) {
                view.showError(context.getString(R.string.network_error_tip));
            }
        });
        RequestExecutor.execute(userService.fillMarriagePlan(marriagePlan), subscriber);
    }
}
