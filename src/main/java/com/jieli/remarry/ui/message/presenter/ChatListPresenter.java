/*
 * Loads chat-list data for a RecentContactsView and reports each outcome to it. The data comes
 * from two sources: the IM SDK's recent-contacts query, and REST calls made through RetrofitClient
 * and RequestExecutor for the chat user list, the visitor count and IM login credentials. The
 * presenter holds only the view. Each method starts an asynchronous request whose callbacks call
 * back into that view.
 */
package com.jieli.remarry.ui.message.presenter;

import android.content.Context;
import android.util.Log;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.NotifyCallback;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MessageService;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.message.callback.RecentContactsView;
import com.jieli.remarry.ui.message.entity.ChatUser;
import com.jieli.remarry.ui.message.entity.ImInfo;
import com.jieli.remarry.ui.visitor.entity.RedDotEntity;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class ChatListPresenter {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String tag = getClass().getSimpleName();

    private RecentContactsView view;

    public ChatListPresenter(RecentContactsView view) {
        this.view = view;
    }

    /**
     * 查询最近联系人列表数据
     */
    public void queryRecentContacts() {
        ImManager.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {

            @Override
            public void onResult(int code, List<RecentContact> recentContacts, Throwable exception) {
                // The SDK reports success as code 200 with no exception. Any other code, or any
                // exception, takes the failure path, which calls onRefresh and refreshUnread.
                // Success only calls setRecentContacts.
                if (code != 200 || exception != null) {
                    Log.d(tag, "queryRecentContacts failed");
                    view.onRefresh();
                    view.refreshUnread();
                    return;
                }

                Log.d(tag, "queryRecentContacts success");
                view.setRecentContacts(recentContacts);
            }

        });
    }

    /**
     * 获取访客数
     */
    public void loadRedDots(final Context context) {
        RequestExecutor.execute(RetrofitClient.create2(context, MyService.class).getRedDots(), new ResponseSubscriber<ZAResponse<RedDotEntity>>(new NetworkErrorHandler<ZAResponse<RedDotEntity>>() {

            @Override
            public void onSuccess(ZAResponse<RedDotEntity> response) {
                // A missing response or data is ignored, leaving the view's current count
                // unchanged.
                if (response == null || response.data == null) return;
                view.setUnreadCount(response.data.recentVisitor);
            }

        }));
    }

    /**
     * 获取最新用户列表
     */
    public void loadChatList(final Context context, String lastMsgTime, final int page) {
        // lastMsgTime is sent to the server unchanged. page is used only locally: it is passed
        // back in setUserList and decides what an empty result does.
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).getNewChatList(lastMsgTime), new ResponseSubscriber<ZAResponse<ChatUser>>(new NetworkErrorHandler<ZAResponse<ChatUser>>() {

            @Override
            public void onFinish() {
                // onFinish calls refreshUnread as well, in addition to the call at the end of
                // onSuccess.
                view.refreshUnread();
            }

            @Override
            public void onSuccess(ZAResponse<ChatUser> response) {
                // The user list reaches the view only when it is non-empty. An empty first page
                // (page 0) hides loading, and an empty later page changes nothing.
                if (response.data != null && response.data.details != null && response.data.details.size() > 0) {
                    view.setUserList(response.data.details, page);
                } else if (page == 0) {
                    view.hideLoading();
                }

                // The visitor count is pushed whenever data exists, even if the user list was
                // empty.
                if (response.data != null)
                    view.setUnreadCount(response.data.recentVisitor);
                view.refreshUnread();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // super keeps NetworkErrorHandler's default failure handling before the view is
                // asked to refresh; onError below does the same.
                super.onFailure(errorCode, errorMessage);
                view.onRefresh();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.onRefresh();
            }

        }));
    }

    /**
     * 登录im
     */
    public void loginIm(final Context context) {
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).getImInfo(), new ResponseSubscriber<ZAResponse<ImInfo>>(new NetworkErrorHandler<ZAResponse<ImInfo>>() {

            @Override
            public void onSuccess(ZAResponse<ImInfo> response) {
                if (response.data != null) {
                    // The server supplies the IM account id and token for the login. The
                    // NotifyCallback maps receive-start to showEmpty and receive-end to
                    // showLoading. If data is null, no login is attempted.
                    ImManager.login(context, response.data.accId, response.data.token, new NotifyCallback() {

                        @Override
                        public void onReceiveStart() {
                            view.showEmpty();
                        }

                        @Override
                        public void onReceiveEnd() {
                            view.showLoading();
                        }

                    });
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                // Both the failure and error paths call showLoading, after the handler's default
                // handling.
                view.showLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showLoading();
            }

        }));
    }

}
