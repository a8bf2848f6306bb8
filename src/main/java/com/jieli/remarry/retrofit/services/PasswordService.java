/*
 * Retrofit form posts under /password/ for checking the current password, verifying a phone by SMS
 * and setting a new password. checkPassword returns ModifyPasswordTokenEntity, and the two SMS
 * calls return FindPasswordTokenEntity.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.register_login.entity.FindPasswordTokenEntity;
import com.jieli.remarry.ui.settings.entity.ModifyPasswordTokenEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The password value is sent under the field password in checkPassword but under pwd in
 * modifyPassword. modifyPassword also carries smsCheckToken and pwdCheckToken with the phone, and
 * Retrofit drops any of them that is null. findPwdSendCode pairs an image code with a token, and
 * the response of modifyPassword carries no data.
 */
public interface PasswordService {

    /**
     * 检验旧密码
     *
     * @param newPwd
     * @return
     */
    @FormUrlEncoded
    @POST("/password/checkPassword.do")
    Observable<ZAResponse<ModifyPasswordTokenEntity>> checkPassword(@Field("phone") String phone,
                                                                    @Field("password") String newPwd);

    /**
     * 发送找密码短信验证码
     *
     * @param phone
     * @param imgCode
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/password/sendModifyCode.do")
    Observable<ZAResponse<FindPasswordTokenEntity>> findPwdSendCode(@Field("phone") String phone,
                                                                    @Field("imgCode") String imgCode,
                                                                    @Field("token") String token);

    /**
     * 检验修改密码中，手机短信验证码
     *
     * @param phone
     * @param phoneCode
     * @return
     */
    @FormUrlEncoded
    @POST("/password/checkModifyCode.do")
    Observable<ZAResponse<FindPasswordTokenEntity>> findPwdCheckCode(@Field("phone") String phone,
                                                                     @Field("phoneCode") String phoneCode);

    /**
     * 修改密码
     *
     * @param phone
     * @param smsCheckToken
     * @param pwdCheckToken
     * @param newPwd
     * @return
     */
    @FormUrlEncoded
    @POST("/password/modify.do")
    Observable<ZAResponse<Void>> modifyPassword(@Field("phone") String phone,
                                                @Field("smsCheckToken") String smsCheckToken,
                                                @Field("pwdCheckToken") String pwdCheckToken,
                                                @Field("pwd") String newPwd);
}
