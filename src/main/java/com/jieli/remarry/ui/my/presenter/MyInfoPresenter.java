/*
 * Loads data for the user's own profile screen through MyService and passes it to a
 * MyInfoCallback: profile info, red-dot values for visitors and praise, and the sensitive-word
 * list. checkUserInfo uses only the locally stored account and makes no request. Each load method
 * sends one independent request, and results arrive through NetworkErrorHandler callbacks, so they
 * can return in any order.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.message.entity.SensitivesWordListEntity;
import com.jieli.remarry.ui.my.callback.MyInfoCallback;
import com.jieli.remarry.ui.my.entity.MyInfo;
import com.jieli.remarry.ui.visitor.entity.RedDotEntity;
import com.jieli.remarry.util.SensitiveWords;

public class MyInfoPresenter {

    private MyInfoCallback view;
    private MyService service;
    private Context context;

    public MyInfoPresenter(Context context, MyInfoCallback view) {

        this.context = context;
        this.view = view;
        service = RetrofitClient.create(this.context, MyService.class);
    }

    public void checkUserInfo() {

        // bindViews is called only when all of these hold: an account exists, it needs no further
        // profile filling, it has identify data, and that identify status is 0. In any other case
        // the view is left untouched.
        ZAAccount account = AccountManager.getInstance().getAccount();
        if (account != null && !account.needFillUserInfo && account.identify != null
                && account.identify.status == 0) {

            view.bindViews();
        }
    }

    /**
     * The callback captures age and stores it as the age limit only after the word list arrives
     * with data. If the request fails or returns no data, neither the words nor the age limit is
     * saved.
     */
    public void loadSensitiveWords(final int age) {

        RequestExecutor.execute(service.getSensitiveWords(), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<SensitivesWordListEntity>>() {
            @Override
            public void onSuccess(ZAResponse<SensitivesWordListEntity> response) {
                if (response.data != null) {
                    SensitiveWords.saveSensitiveWords(response.data.wordList);
                    SensitiveWords.setSensitiveAgeLimit(age);
                }
            }
        }));
    }

    public void loadRedDots() {

        MyService service = RetrofitClient.create(context, MyService.class);
        RequestExecutor.execute(service.getRedDots(), new ResponseSubscriber<>(
                new NetworkErrorHandler<ZAResponse<RedDotEntity>>() {

                    @Override
                    public void onSuccess(ZAResponse<RedDotEntity> response) {
                        // Sends the recent-visitor and praise values together, and only when both
                        // the response and its data are present.
                        if (response != null && response.data != null) {
                            view.onPraiseChanged(response.data.recentVisitor, response.data.praiseDot);
                        }
                    }
                }));
    }

    public void loadMyInfo() {

        RequestExecutor.execute(service.getRemarryMyInfo(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<MyInfo>>() {

                    @Override
                    public void onSuccess(ZAResponse<MyInfo> response) {

                        // response.data is passed as is, so onInfoLoaded may receive null.
                        view.onInfoLoaded(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error shows a toast instead of notifying the callback, so the
                        // view gets no onInfoLoaded call in that case.
                        ToastUtil.show(context, R.string.network_error_tip, 0);
                    }
                }));
    }
}
