/*
 * Drives a single chat window by combining REST calls with IM SDK history queries and passing each
 * result to a ChatDetailView. The REST calls report a user, save the user's answer to an express
 * or question prompt, and load the window's initial data. History is pulled backwards from an
 * anchor message, pageSize messages at a time. The saving methods turn the server's reply into a
 * custom IM message for the view.
 */
package com.jieli.remarry.ui.message.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.MessageService;
import com.jieli.remarry.ui.message.callback.ChatDetailView;
import com.jieli.remarry.ui.message.entity.AnswerExpressEntity;
import com.jieli.remarry.ui.message.entity.AnswerQuestionEntity;
import com.jieli.remarry.ui.message.entity.ChatDetailInitData;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;

public class ChatWindowPresenter {

    private ChatDetailView view;
    private Handler handler;
    /**
     * The same page size is used by both history queries.
     */
    private int pageSize = 15;// 拉取消息条数

    public ChatWindowPresenter(ChatDetailView view) {
        this.view = view;
        // The Handler is bound to the main looper, so anything posted to it runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void reportUser(final Context context, int uid) {
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).report(uid), new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {

            @Override
            public void onSuccess(ZAResponse<Void> response) {
                // Only success shows a toast; failures are left to NetworkErrorHandler's default
                // handling.
                ToastUtil.show(context, "举报成功");
            }

        }));
    }

    // 保存用户回复的表达
    public void saveExpressAnswer(final Context context, int answerId, int chatId, final String account, final boolean fromPeer) {
        // answerId and chatId go to the server. account and fromPeer are used only to build the
        // local IM message from the reply. onFinish clears the view's messages.
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).saveAnswerExpress(answerId, chatId), new ResponseSubscriber<ZAResponse<AnswerExpressEntity>>(new NetworkErrorHandler<ZAResponse<AnswerExpressEntity>>() {

            @Override
            public void onFinish() {
                view.clearMessages();
            }

            @Override
            public void onSuccess(ZAResponse<AnswerExpressEntity> response) {
                // The message uses the reply's oldContent plus custom content built from
                // objMsgContent and myMsgContent.
                IMMessage iMMessage = ImManager.createCustomMessage(account, fromPeer,
                        response.data.oldContent, CustomMessageFactory.createAnswerExpressContent(response.data.objMsgContent,
                                response.data.myMsgContent));
                // Unlike the question path, the express path also hands the raw reply data to the
                // view.
                view.showExpressAnswer(iMMessage, response.data);
            }

        }));

    }

    // 保存用户回复的问题
    public void saveQuestionAnswer(final Context context, String questionId, int questionItemId, final String account, final boolean fromPeer) {
        // Same flow as saveExpressAnswer: onFinish clears messages, and success builds a custom
        // message from the reply, but only the message is added to the view.
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).saveAnswerQuestion(questionId, questionItemId), new ResponseSubscriber<ZAResponse<AnswerQuestionEntity>>(new NetworkErrorHandler<ZAResponse<AnswerQuestionEntity>>() {

            @Override
            public void onFinish() {
                view.clearMessages();
            }

            @Override
            public void onSuccess(ZAResponse<AnswerQuestionEntity> response) {
                IMMessage iMMessage = ImManager.createCustomMessage(account, fromPeer, response.data.oldContent,
                        CustomMessageFactory.createAnswerQuestionContent(response.data.objMsgContent, response.data.myMsgContent));
                view.addMessage(iMMessage);
            }

        }));

    }

    /**
     * 查询历史记录
     */
    public void queryOldMessages(IMMessage firstMsg) {
        // Asks for up to 15 messages older than firstMsg. A non-empty result replaces the view's
        // messages, while an empty successful result hides the input panel. A failure does
        // neither, but every path scrolls to the latest message.
        ImManager.pullMessageHistory(firstMsg, QueryDirectionEnum.QUERY_OLD, pageSize, new RequestCallbackWrapper<List<IMMessage>>() {

            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (code == 200 && exception == null) {
                    if (result != null && !result.isEmpty()) {
                        view.refreshMessages(result);
                    } else {
                        view.hideInputPanel();
                    }
                }
                view.scrollToLatest();
            }

        });
    }

    /**
     * On success the reply's data is passed to initChat as is. On failure or error the input panel
     * is shown after the default handling.
     */
    public void loadChatDetail(final Context context, int chatId) {
        RequestExecutor.execute(RetrofitClient.create2(context, MessageService.class).getDatasInChatWindow(chatId), new ResponseSubscriber<ZAResponse<ChatDetailInitData>>(new NetworkErrorHandler<ZAResponse<ChatDetailInitData>>() {

            @Override
            public void onSuccess(ZAResponse<ChatDetailInitData> response) {
                view.initChat(response.data);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                view.showInputPanel();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                view.showInputPanel();
            }
        }));
    }

    /**
     * Runs the same backward query as queryOldMessages, but any successful result, including an
     * empty or null list, goes to addMessages instead.
     */
    public void refreshMessages(final IMMessage anchor) {
        ImManager.pullMessageHistory(anchor, QueryDirectionEnum.QUERY_OLD, pageSize, new RequestCallbackWrapper<List<IMMessage>>() {

            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (code == 200 && exception == null) {
                    view.addMessages(result);
                }
                view.scrollToLatest();
            }

        });
    }

}
