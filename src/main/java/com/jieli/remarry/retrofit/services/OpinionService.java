/*
 * Retrofit endpoints for the opinion feature, all posted from the host root under /opinion/.
 * getBaseInfo takes no arguments. The others post forms. Form field names often differ from the
 * Java parameters: qid goes out as questionId in praisePoint, opinionAgree and getOpinionDetail
 * but stays qid in publishPoint and getMorePoint, pid becomes pointId, and type becomes
 * praiseType. publishPoint sends pointType under the field type.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.opinion.entity.BaseInfoEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionListEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPraisedEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQuestionEntity;
import com.jieli.remarry.ui.opinion.entity.PublishPointEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Every argument is an int, except publishPoint's content string, so each is always sent and a
 * zero goes out as 0. The four list calls page with pageNo and pageSize, and getMorePoint adds qid
 * to scope the page to one question. removeRefuse, praisePoint and opinionAgree are declared with
 * the raw ZAResponse type and give callers no typed payload.
 */
public interface OpinionService {

    /**
     * 获取基本信息
     * @return
     */
    @POST("/opinion/index.do")
    Observable<ZAResponse<BaseInfoEntity>> getBaseInfo();

    /**
     * 发布观点
     * @param pointType 观点类型
     * @param pointContent 观点内容
     * @param qid 问题Id　
     * @param duration 录音时长
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/publishPoint.do")
    Observable<ZAResponse<PublishPointEntity>> publishPoint(@Field("type") int pointType,
                                                @Field("content") String pointContent,
                                                @Field("qid") int qid,
                                                @Field("duration") int duration);

    /**
     * 删除残骸
     * @param pointId　观点Id
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/removeRefuse.do")
    Observable<ZAResponse> removeRefuse(@Field("pointId") int pointId);

    /**
     * 点赞
     * @param qid
     * @param pid
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/praisePoint.do")
    Observable<ZAResponse> praisePoint(@Field("questionId") int qid,
                                       @Field("pointId") int pid,
                                       @Field("praiseType") int type);

    /**
     * 立场选一边
     * @param qid
     * @param answerId
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/agree.do")
    Observable<ZAResponse> opinionAgree(@Field("questionId") int qid,
                                        @Field("answerId") int answerId);

    /**
     * 问题详情
     * @param qid
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/detail.do")
    Observable<ZAResponse<OpinionDetailEntity>> getOpinionDetail(@Field("questionId") int qid);

    /**
     * 获取更多问题
     * @param page
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/moreQuestion.do")
    Observable<ZAResponse<OpinionQuestionEntity>> getMoreQuestion(@Field("pageNo") int page,
                                                                  @Field("pageSize") int pageSize);

    /**
     * 获取更多观点信息
     * @param page
     * @param pageSize
     * @param qid
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/morePoints.do")
    Observable<ZAResponse<OpinionListEntity>> getMorePoint(@Field("pageNo") int page,
                                                           @Field("pageSize") int pageSize,
                                                           @Field("qid") int qid);

    /**
     * 获取我的观点
     * @param page
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/myPoint.do")
    Observable<ZAResponse<OpinionPointEntity>> getMyPoint(@Field("pageNo") int page,
                                                          @Field("pageSize") int pageSize);

    /**
     * 获取别人赞过我的列表
     * @param page
     * @param pageSize
     * @return
     */
    @FormUrlEncoded
    @POST("/opinion/myPraise.do")
    Observable<ZAResponse<OpinionPraisedEntity>> getMyPraise(@Field("pageNo") int page,
                                                             @Field("pageSize") int pageSize);
}
