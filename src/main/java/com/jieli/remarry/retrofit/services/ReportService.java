/*
 * Declares Retrofit calls that report client errors and that read or change push settings; each
 * returns an RxJava Observable of ZAResponse that sends its request on subscription.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.settings.entity.PushEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ReportService {

    @FormUrlEncoded
    @POST("/cos/error.do")
    Observable<ZAResponse<Void>> reportQCloudError(@Field("errorInfo") String errorInfo);

    @FormUrlEncoded
    @POST("/chat/error.do")
    Observable<ZAResponse<Void>> reportIMError(@Field("errorInfo") String errorInfo);

    /**
     * Not form-encoded and without parameters, so this POST goes out with no fields.
     */
    @POST("/setting/pushInfo.do")
    Observable<ZAResponse<PushEntity>> getPushInfo();

    /**
     * Start and end times are sent as strings and status as an int code, exactly as passed.
     */
    @FormUrlEncoded
    @POST("/setting/maskPush.do")
    Observable<ZAResponse<Void>> maskPush(@Field("startTime") String startTime,
                                          @Field("endTime") String endTime,
                                          @Field("status") int status);
}
