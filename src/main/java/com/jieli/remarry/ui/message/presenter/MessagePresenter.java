/*
 * Drives the message tab through MessageView. loginIm fetches the IM account and token from the
 * server and logs in, reporting success only once ImManager signals the end of receiving.
 * loadRecentContacts asks IM for the recent sessions, and loadUsers fetches the matching user
 * profiles and the visitor count. handleActionEvent refreshes just the visitor count. Every result
 * goes back through the view given at construction.
 */
package com.jieli.remarry.ui.message.presenter;

import android.app.Activity;
import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.NotifyCallback;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MessageService;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.message.entity.ChatUser;
import com.jieli.remarry.ui.message.entity.ImInfo;
import com.jieli.remarry.ui.message.entity.User;
import com.jieli.remarry.ui.message.view.MessageView;
import com.jieli.remarry.ui.visitor.entity.RedDotEntity;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the message tab: recent contacts from IM, their users from chat/listDetail.do,
 * and the IM login that both need.
 */
public class MessagePresenter {

    private MessageView view;

    public MessagePresenter(MessageView view) {
        this.view = view;
    }

    /**
     * 查询最近会话
     */
    public void loadRecentContacts() {
        ImManager.queryRecentContacts(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recentContacts, Throwable exception) {
                // Anything but code 200, or any exception, counts as a network error, even if a
                // list came back.
                if (code != 200 || exception != null) {
                    view.showNetworkError();
                } else if (recentContacts == null || recentContacts.isEmpty()) {
                    view.onRecentContactEmpty();
                } else {
                    view.completeRecentContact(recentContacts);
                }
            }
        });
    }

    /**
     * 获取会话对应的用户资料
     *
     * @param sessionIds 会话id的json数组
     * @param action     原样交给 MessageView.onUsersLoaded
     */
    public void loadUsers(Context context, String sessionIds, final int action) {
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).getNewChatList(sessionIds),
                new ResponseSubscriber<ZAResponse<ChatUser>>(new NetworkErrorHandler<ZAResponse<ChatUser>>() {
                    @Override
                    public void onSuccess(ZAResponse<ChatUser> response) {
                        // A missing body or details list becomes an empty list, so onUsersLoaded
                        // is still called with the caller's action.
                        List<User> users = response.data != null && response.data.details != null
                                ? response.data.details : new ArrayList<User>();
                        view.onUsersLoaded(users, action);
                        // The visitor count is only updated when a body came back; otherwise the
                        // view keeps its old count.
                        if (response.data != null) {
                            view.updateVisitorCount(response.data.recentVisitor);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // The base handler runs first, then the tab shows its error state; onError
                        // below does the same.
                        super.onFailure(errorCode, errorMessage);
                        view.showNetworkError();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        view.showNetworkError();
                    }

                    @Override
                    public void onFinish() {
                        // Ends the view's loading state when the request finishes.
                        view.finishLoading();
                    }
                }));
    }

    /**
     * 登录im，成功后由 MessageView.onImLoginSuccess 继续加载会话
     */
    public void loginIm(final Context context) {
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).getImInfo(),
                new ResponseSubscriber<ZAResponse<ImInfo>>(new NetworkErrorHandler<ZAResponse<ImInfo>>() {
                    @Override
                    public void onSuccess(ZAResponse<ImInfo> response) {
                        // Without account data, login cannot start, so this is reported as a
                        // failure.
                        if (response.data == null) {
                            view.onImLoginFailed();
                            return;
                        }
                        // Logs in with the returned account id and token.
                        ImManager.login(context, response.data.accId, response.data.token, new NotifyCallback() {
                            @Override
                            public void onReceiveStart() {
                            }

                            @Override
                            public void onReceiveEnd() {
                                // Success is reported when receiving ends rather than at login
                                // itself; onReceiveStart does nothing.
                                view.onImLoginSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // Server errors and transport errors both end in onImLoginFailed, after
                        // the base handler's own handling.
                        super.onFailure(errorCode, errorMessage);
                        view.onImLoginFailed();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        view.onImLoginFailed();
                    }
                }));
    }

    /**
     * IndexHolder 3002 from IMReceiver: a new visitor, so the visitor count is read again.
     */
    public void handleActionEvent(Activity activity) {
        RequestExecutor.execute(RetrofitClient.create2(activity, MyService.class).getRedDots(),
                new ResponseSubscriber<ZAResponse<RedDotEntity>>(new NetworkErrorHandler<ZAResponse<RedDotEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<RedDotEntity> response) {
                        // Only success is handled here; failures get just the base handler's
                        // default behaviour.
                        if (response.data != null) {
                            view.updateVisitorCount(response.data.recentVisitor);
                        }
                    }
                }));
    }
}
