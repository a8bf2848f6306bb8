/*
 * Declares Retrofit calls for the recent-visitor list, paged by pageNo and pageSize, and for
 * recording a visit to the user whose id is sent as toUid; both are form-encoded POSTs returning
 * ZAResponse Observables.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.visitor.entity.VisitorListEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface VisitorService {

    @FormUrlEncoded
    @POST("/chat/listRecentVisitors.do")
    Observable<ZAResponse<VisitorListEntity>> getVisitorList(@Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("/chat/visit.do")
    Observable<ZAResponse> recordVisit(@Field("toUid") int uid);
}
