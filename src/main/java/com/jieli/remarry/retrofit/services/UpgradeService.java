/*
 * Declares one Retrofit call that posts the current version name as a form field and returns the
 * server's upgrade information wrapped in a ZAResponse Observable.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.entity.UpgradeInfoEntity;
import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UpgradeService {

    @FormUrlEncoded
    @POST("/setting/newVersion.do")
    Observable<ZAResponse<UpgradeInfoEntity>> checkNewVersion(@Field("currentVersionName") String versionName);
}
