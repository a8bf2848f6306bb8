/*
 * Retrofit declaration of a single form post to /badInfo/report.do whose response carries no data.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface BadInfoReportService {

    /**
     * Sends five form fields; the Java parameter context goes out under the field content, and
     * Retrofit omits any null string.
     */
    @FormUrlEncoded
    @POST("/badInfo/report.do")
    Observable<ZAResponse<Void>> report(@Field("uid") int uid,
                                        @Field("type") int type,
                                        @Field("name") String name,
                                        @Field("phone") String phone,
                                        @Field("content") String context);
}
