/*
 * Fetches a page of random nicknames for a gender and hands the list to a RandomNicknameView. Each
 * call builds a UserService and runs the request through RequestExecutor. Only onSuccess is
 * overridden, so failures are left to NetworkErrorHandler and the view is not called.
 */
package com.jieli.remarry.ui.profile.basic.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.UserService;
import com.jieli.remarry.ui.profile.basic.view.RandomNicknameView;
import com.jieli.remarry.ui.profile.entity.RandomNickname;

public class RandomNicknamePresenter {
    private RandomNicknameView view;

    public RandomNicknamePresenter(RandomNicknameView view) {
        this.view = view;
    }

    /**
     * sex is the gender value from basicProfile, set to 0 or 1 by SexFragment.
     */
    public void loadNicknames(Context context, int sex) {
        UserService userService = RetrofitClient.create(context, UserService.class);
        RequestExecutor.execute(userService.randomNickname(sex), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<RandomNickname>>() {
            @Override
            public void onSuccess(ZAResponse<RandomNickname> data) {
                // The list may be null; onNicknamesLoaded ignores a null list.
                view.onNicknamesLoaded(data.data.nicknames);
            }
        }));
    }
}
