/*
 * Pages through the liked-user list from MyService.getLikeUserChatList and reports results to a
 * MyLikeUserCallback. The page field is shared state. loadLikeUsers requests the current page and
 * advances it only when that page returns users. reloadLikeUsers resets it to 1 and starts over.
 * Both load paths call onLoadFinished when their request finishes, and hideLikeUser sends a hide
 * request for one uid.
 */
package com.jieli.remarry.ui.my.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.my.callback.MyLikeUserCallback;
import com.jieli.remarry.ui.my.entity.MyLikeUser;

public class LikeUserPresenter {

    /**
     * The next page to request. It keeps Java's default of 0 until a reload or a hide sets it to
     * 1, and it goes up by one for each page that returns users.
     */
    private int page;
    private int pageSize = 15;
    private MyLikeUserCallback view;

    public LikeUserPresenter(MyLikeUserCallback view) {
        this.view = view;
    }

    public void loadLikeUsers(Context context) {

        MyService myService = RetrofitClient.create(context, MyService.class);
        RequestExecutor.execute(myService.getLikeUserChatList(page, pageSize),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<MyLikeUser>>() {

                    @Override
                    public void onFinish() {
                        view.onLoadFinished();
                    }

                    @Override
                    public void onSuccess(ZAResponse<MyLikeUser> response) {

                        // A null body, a null list or an empty list all count as the end of the
                        // data. page is not advanced, so a later call asks for the same page
                        // again.
                        if (response.data == null || response.data.divorcers == null || response.data.divorcers.isEmpty()) {
                            view.onEmpty();
                        } else {
                            // Advances only after a page that returns users. For example, if page
                            // 1 returns 15 users, the next loadLikeUsers asks for page 2.
                            page++;
                            view.onMoreUsersLoaded(response.data.divorcers);
                        }
                    }
                }));
    }

    public void hideLikeUser(Context context, final int position, int uid){

        // Resets paging before the hide request, so the next loadLikeUsers starts again from page
        // 1 instead of continuing from where it was.
        page = 1;
        MyService myService = RetrofitClient.create(context, MyService.class);
        RequestExecutor.execute(myService.hideLike(uid), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {

            @Override
            public void onSuccess(ZAResponse<Void> response) {

                view.onCountLoaded(position);
            }
        }));
    }

    public void reloadLikeUsers(Context context) {

        // The reset happens before the request is built, so the request asks for page 1. If that
        // page returns users, page becomes 2 for the next loadLikeUsers.
        page = 1;
        MyService myService = RetrofitClient.create(context, MyService.class);
        RequestExecutor.execute(myService.getLikeUserChatList(page, pageSize),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<MyLikeUser>>() {

                    @Override
                    public void onFinish() {
                        view.onLoadFinished();
                    }

                    @Override
                    public void onSuccess(ZAResponse<MyLikeUser> response) {

                        if (response.data == null || response.data.divorcers == null || response.data.divorcers.isEmpty()) {
                            // Unlike loadLikeUsers, an empty reload passes null to onUsersLoaded
                            // instead of calling onEmpty, so the callback must handle a null list.
                            view.onUsersLoaded(null);
                        } else {
                            page++;
                            view.onUsersLoaded(response.data.divorcers);
                        }
                    }
                }));
    }
}
