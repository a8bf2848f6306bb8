/*
 * Retrofit endpoints for chat and messaging. None of the paths starts with a slash, so Retrofit
 * resolves each one against the base URL's own path instead of the host root. getImInfo is the
 * only GET; the others post forms whose fields are named objId or sessionIds instead of matching
 * the Java parameter names.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.message.entity.AnswerExpressEntity;
import com.jieli.remarry.ui.message.entity.AnswerQuestionEntity;
import com.jieli.remarry.ui.message.entity.ChatDetailInitData;
import com.jieli.remarry.ui.message.entity.ChatUser;
import com.jieli.remarry.ui.message.entity.ImInfo;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The question-and-answer saves send objId alongside either an answers string or an int status.
 */
public interface MessageService {
    /**
     * 获取im
     * @return
     */
    @GET("login/imInfo.do")
    Observable<ZAResponse<ImInfo>> getImInfo();

    /**
     * 获取聊天列表数据
     * @return
     */
    @FormUrlEncoded
    @POST("chat/listDetail.do")
    Observable<ZAResponse<ChatUser>> getNewChatList(@Field("sessionIds") String chatUid);

    //--------------------聊天详情------------------------//

    /**
     * 获取聊天详情页初始化所需数据
     * @param uid
     * @return
     */
    @FormUrlEncoded
    @POST("chat/initWindow.do")
    Observable<ZAResponse<ChatDetailInitData>> getDatasInChatWindow(@Field("objId") int uid);

    /**
     * 保存已读答案消息
     * @param answers
     * @return
     */
    @FormUrlEncoded
    @POST("qa/answer.do")
    Observable<ZAResponse<AnswerQuestionEntity>> saveAnswerQuestion(@Field("answers")String answers,
                                                                    @Field("objId") int objId);

    /**
     * 保存表情问答已读状态
     * @param status
     * @param objId
     * @return
     */
    @FormUrlEncoded
    @POST("qa/express.do")
    Observable<ZAResponse<AnswerExpressEntity>> saveAnswerExpress(@Field("status")int status,
                                                                  @Field("objId") int objId);

    /**
     * Reports a user, sending the Java parameter uid under the field objUid; the response carries
     * no data.
     */
    @FormUrlEncoded
    @POST("user/report.do")
    Observable<ZAResponse<Void>> report(@Field("objUid") int uid);

}
