/*
 * Retrofit form posts under /phone/ for changing the account's phone number.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The two verification steps both return ModifyPhoneTokenEntity, while modifyPhone's response
 * carries no data.
 */
public interface PhoneService {
    /**
     * 校验图片验证码
     * @param phone
     * @param imgCode
     * @return
     */
    @FormUrlEncoded
    @POST("/phone/checkImageCode.do")
    Observable<ZAResponse<ModifyPhoneTokenEntity>> modifyPhoneCheckImgCode(@Field("phone") String phone,
                                                                           @Field("imgCode") String imgCode);

    /**
     * Sends the current phone, the new phone and a token; Retrofit omits a null token from the
     * form.
     */
    @FormUrlEncoded
    @POST("/phone/sendModifyCode.do")
    Observable<ZAResponse<ModifyPhoneTokenEntity>> modifyPhoneSendModifyCode(@Field("phone") String phone,
                                                                             @Field("newPhone") String newPhone,
                                                                             @Field("token") String token);

    /**
     * 修改手机号
     * @param phone
     * @param newPhone
     * @param phoneCode
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/phone/modify.do")
    Observable<ZAResponse<Void>> modifyPhone(@Field("phone") String phone,
                                             @Field("newPhone") String newPhone,
                                             @Field("phoneCode") String phoneCode,
                                             @Field("token") String token);
}
