/*
 * Declares the Retrofit endpoints of phone sign-up: checking a phone number with its verification
 * code, registering the phone with a password, and posting the new user's profile. Every call is a
 * form-encoded POST whose @Field names are the keys sent on the wire, and each returns an RxJava
 * Observable of ZAResponse, so the request runs only when subscribed.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface RegisterService {

    @FormUrlEncoded
    @POST("/register/verifyPhone.do")
    Observable<ZAResponse> phoneVerify(@Field("phone") String phone, @Field("verifyCode") String verifyCode);

    @FormUrlEncoded
    @POST("/register/phoneRegister.do")
    Observable<ZAResponse> phoneRegister(@Field("phone") String phone, @Field("password") String password);

    /**
     * Profile choices are sent as int codes and the birthday as a plain string, all in one form
     * body.
     */
    @FormUrlEncoded
    @POST("/register/registerUser.do")
    Observable<ZAResponse<Void>> register(@Field("phone") String phone,
                                    @Field("gender") int gender,
                                    @Field("maritalStatus") int maritalStatus,
                                    @Field("workCity") int workCity,
                                    @Field("birthday") String birthday,
                                    @Field("height") int height,
                                    @Field("education") int education,
                                    @Field("salary") int salary,
                                    @Field("nickname") String nickname);

}
