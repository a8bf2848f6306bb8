/*
 * Declares the callbacks a chat screen implements so other code can push it initial data, single
 * or batched IM messages, an in-progress answer state, a message clear, and input-panel and scroll
 * commands.
 */
package com.jieli.remarry.ui.message.callback;

import com.jieli.remarry.ui.message.entity.AnswerExpressEntity;
import com.jieli.remarry.ui.message.entity.ChatDetailInitData;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface ChatDetailView {

    /**
     * Receives the chat's initial setup as one ChatDetailInitData object.
     */
    void initChat(ChatDetailInitData initData);

    /**
     * 添加一条消息到窗口
     * @param message 本次传入的消息对象
     */
    void addMessage(IMMessage message);

    /**
     * 显示表达中
     * @param message 表达中的消息对像
     */
    void showExpressAnswer(IMMessage message, AnswerExpressEntity answerExpressEntity);

    /**
     * 添加本地历史消息
     */
    void addMessages(List<IMMessage> messages);


    /**
     * 刷新列表显示
     */
    void refreshMessages(List<IMMessage> messages);
    /**
     * 显示底部输入法区域
     */
    void showInputPanel();
    /**
     * 隐藏底部输入法区域
     */
    void hideInputPanel();

    /**
     * 清空聊天记录
     */
    void clearMessages();

    /**
     * Asks the view to bring its message list to the newest message.
     */
    void scrollToLatest();
}
