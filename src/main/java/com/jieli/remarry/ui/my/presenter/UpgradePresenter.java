/*
 * Asks UpgradeService whether a newer app version exists and reports the answer to an
 * UpgradeCallback. checkUpgrade sends a fixed string literal as the version to compare; it does
 * not read the version at runtime. The service is built once in the constructor.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.UpgradeInfoEntity;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.UpgradeService;
import com.jieli.remarry.ui.my.callback.UpgradeCallback;

public class UpgradePresenter {

    private Context context;
    private UpgradeService upgradeService;
    private UpgradeCallback view;

    public UpgradePresenter(Context context, UpgradeCallback view) {

        this.context = context;
        upgradeService = RetrofitClient.create(this.context, UpgradeService.class);
        this.view = view;
    }

    public void checkUpgrade() {

        RequestExecutor.execute(upgradeService.checkNewVersion("1.1.6"), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<UpgradeInfoEntity>>() {

            @Override
            public void onSuccess(ZAResponse<UpgradeInfoEntity> response) {

                // A response without data reports nothing: neither onUpgradeLoaded nor onFailed is
                // called.
                if (response.data != null) {

                    view.onUpgradeLoaded(response.data);
                }
            }

            // A server-side failure passes the server's message. A transport error passes the
            // localized network error text.
            @Override
            public void onFailure(String code, String message) {
                view.onFailed(message);
            }

            @Override
            public void onError(Throwable e) {
                view.onFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }

}
