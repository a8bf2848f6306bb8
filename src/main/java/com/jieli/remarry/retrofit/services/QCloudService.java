/*
 * Retrofit form posts for upload signing and saving picture names.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * getQCloudSign sends its Java parameter sign under the field suffix, and savePicNames sends one
 * string whose response carries no data.
 */
public interface QCloudService {
    /**
     * 获取服务端签名
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("/cos/getPeriodEffectiveSign.do")
    Observable<ZAResponse<UploadSignEntity>> getQCloudSign(@Field("suffix") String sign);
    /**
     * 保存Pic文件名
     * @param picNames
     * @return
     */
    @FormUrlEncoded
    @POST("/user/savePicName.do")
    Observable<ZAResponse<Void>> savePicNames(@Field("picNames") String picNames);

}
