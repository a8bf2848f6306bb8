/*
 * Retrofit endpoints for recommendations: fetching the list, reading and saving the filter, and
 * declaring interest in a user.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.recommend.entity.DeclareEntity;
import com.jieli.remarry.ui.recommend.entity.RecommendCondition;
import com.jieli.remarry.ui.recommend.entity.RecommendData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * saveRecommendCondition always sends all six int fields, so an unset filter must still be passed
 * as some number. declare posts objId and status to a path without a leading slash, which resolves
 * against the base URL's path, and returns DeclareEntity.
 */
public interface RecommendService {
    /**
     * 功能描述：获取推荐数据
     *
     * @return RecommendData 推荐数据
     */
    @POST("/recommend/list.do")
    Observable<ZAResponse<RecommendData>> getRecommendData();

    /**
     * 保存推荐条件
     *
     * @param ageLowerLimit   年龄下限
     * @param ageUpperLimit   年龄上限
     * @param salary          月收入
     * @param childCondition  孩子条件
     * @param wantChild        是否要孩子
     * @param wantHouse       是否有房
     * @return
     */
    @FormUrlEncoded
    @POST("/recommend/saveFilter.do")
    Observable<ZAResponse<Void>> saveRecommendCondition(@Field("ageLowerLimit") int ageLowerLimit,
                                                              @Field("ageUpperLimit") int ageUpperLimit,
                                                              @Field("salary") int salary,
                                                              @Field("childCondition") int childCondition,
                                                              @Field("wantChild") int wantChild,
                                                              @Field("wantHouse") int wantHouse);

    /**
     * 获取筛选条件
     *
     * @return
     */
    @POST("/recommend/getFilter.do")
    Observable<ZAResponse<RecommendCondition>> getRecommendCondition();
    /**
     * 功能描述：提交报名状态
     *
     * @return DeclareEntity
     */
    @FormUrlEncoded
    @POST("declare/add.do")
    Observable<ZAResponse<DeclareEntity>> declare(@Field("objId") int objId, @Field("status") int status);
}
