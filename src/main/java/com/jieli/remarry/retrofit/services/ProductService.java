/*
 * Declares one form post to divorce/saveChooseQuestion.do, the same path and field as
 * MyService.saveChooseQuestion.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The Java parameter productIds goes out under the field questionsId.
 */
public interface ProductService {
    /**
     * 保存选中的问题列表
     * @param productIds
     * @return
     */
    @FormUrlEncoded
    @POST("divorce/saveChooseQuestion.do")
    Observable<ZAResponse<Void>> saveChooseQuestion(@Field("questionsId") String productIds);
}
