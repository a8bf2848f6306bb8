/*
 * Retrofit declarations for identity verification, all posted under /identify/. Three reads take
 * no arguments and return the manual-auth info, a face-recognition sign and the current status.
 * Three writes post forms. addManualAuth sends two picture URLs with the real name and ID number
 * and returns a raw ZAResponse without a typed payload. failReport sends seven of
 * commitAuthResult's values, leaving out sign, token and errorCode and naming the video field
 * videoUrl instead of videoPhoto, and its response carries no data.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.identify.entity.AuthResultEntity;
import com.jieli.remarry.ui.identify.entity.AuthSignEntity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.identify.entity.ManualAuthInfoEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 手工认证
 */
public interface ManualAuthService {
    /**
     * 获取手工认证信息
     * @return
     */
    @POST("/identify/manual.do")
    Observable<ZAResponse<ManualAuthInfoEntity>> getManualAuthInfo();
    /**
     * 获取脸部识别sign
     * @return
     */
    @POST("/identify/getSign.do")
    Observable<ZAResponse<AuthSignEntity>> getAuthSign();

    /**
     * 提交手工认证信息
     * @param idCardPicUrl
     * @param handIdCardPicUrl
     * @param realName
     * @param idCard
     * @return
     */
    @FormUrlEncoded
    @POST("/identify/addManual.do")
    Observable<ZAResponse> addManualAuth(@Field("idCardPicUrl") String idCardPicUrl,
                             @Field("handIdCardPicUrl") String handIdCardPicUrl,
                             @Field("realName") String realName,
                             @Field("idCard") String idCard);

    /**
     * 获取认证状态
     * @return
     */
    @POST("/identify/getStatus.do")
    Observable<ZAResponse<AuthStatusEntity>> getAuthStatus();

    /**
     * Submits the face-verification outcome as ten form fields and returns AuthResultEntity. The
     * Java parameter videoPhotoUrl goes out under the field videoPhoto. The int fields are always
     * sent, so a zero status or errorCode arrives as 0, while Retrofit leaves any null string,
     * such as a missing token, out of the form.
     */
    @FormUrlEncoded
    @POST("/identify/add.do")
    Observable<ZAResponse<AuthResultEntity>> commitAuthResult(@Field("realName") String realName,
                                                              @Field("idCard") String idCard,
                                                              @Field("liveStatus") int liveStatus,
                                                              @Field("compareStatus") int compareStatus,
                                                              @Field("compareMsg") String compareMsg,
                                                              @Field("sim") int sim,
                                                              @Field("sign") String sign,
                                                              @Field("videoPhoto") String videoPhotoUrl,
                                                              @Field("token") String token,
                                                              @Field("errorCode") int errorCode);

    /**
     * 上报认证失败信息
     * @param realName
     * @param idCard
     * @param liveStatus
     * @param compareStatus
     * @param compareMsg
     * @param sim
     * @param videoPhotoUrl
     * @return
     */
    @FormUrlEncoded
    @POST("/identify/failReport.do")
    Observable<ZAResponse<Void>> failReport(@Field("realName") String realName,
                                            @Field("idCard") String idCard,
                                            @Field("liveStatus") int liveStatus,
                                            @Field("compareStatus") int compareStatus,
                                            @Field("compareMsg") String compareMsg,
                                            @Field("sim") int sim,
                                            @Field("videoUrl") String videoPhotoUrl);

}
