/*
 * Declares Retrofit calls that fill in parts of the user's profile and fetch a random nickname;
 * each returns an RxJava Observable of ZAResponse that sends its request on subscription. Most are
 * form-encoded POSTs, while the nickname lookup is a GET carrying gender as a query parameter.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.profile.entity.RandomNickname;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface UserService {

    @FormUrlEncoded
    @POST("/user/fillRemarriagePlan.do")
    Observable<ZAResponse<Void>> fillMarriagePlan(@Field("remarriagePlan") int remarriagePlan);

    @FormUrlEncoded
    @POST("/user/fillbirthplace.do")
    Observable<ZAResponse<Void>> fillBirthPlace(@Field("birthplace") int birthplace);

    @GET("/user/randomNickname.do")
    Observable<ZAResponse<RandomNickname>> randomNickname(@Query("gender") int gender);

    @FormUrlEncoded
    @POST("/user/fillUserInfo.do")
    Observable<ZAResponse<Void>> fillUserInfo(
            @Field("childCondition") int hasChild,
            @Field("birthplace") int province,
            @Field("wantHouse") int wantHouse,
            @Field("questionsId") String optionId,
            @Field("childDetail") String childDetail,
            @Field("remarriagePlan") int remarriagePlan,
            @Field("wantChild") int wantChild,
            @Field("divorceYears") int divorceYears,
            @Field("hasCar") int hasCar,
            @Field("hasHouse") int hasHouse,
            @Field("divorceReasonLabel") String divorceReasonLabel,
            @Field("divorceReasonDetail") String divorceReasonDetail,
            @Field("photos") String photos);
}
