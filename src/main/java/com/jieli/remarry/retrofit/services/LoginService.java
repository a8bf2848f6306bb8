/*
 * Retrofit login endpoints. loginHelper posts with an empty body and returns LoginHelperEntity.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.register_login.entity.LoginHelperEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * phoneLogin form-posts phone and password, the latter taken from pwd, and is declared with the
 * raw ZAResponse type, so callers get no typed payload.
 */
public interface LoginService {
    /**
     * 获取登录助手提示信息
     *
     * @return
     */
    @POST("/login/loginHelper.do")
    Observable<ZAResponse<LoginHelperEntity>> getLoginHelper();

    /**
     * 手机号密码登录
     *
     * @param phone
     * @param pwd
     * @return
     */
    @FormUrlEncoded
    @POST("/login/phoneLogin.do")
    Observable<ZAResponse> phoneLogin(@Field("phone") String phone, @Field("password") String pwd);

}
