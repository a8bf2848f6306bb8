/*
 * Declares one Retrofit GET that reports a viewed resource; because of @Url the caller supplies
 * the full endpoint on each call, and every other argument is appended to the query string under
 * its @Query name.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ViewLogService {

    /**
     * 上报查看记录
     */
    @GET
    Observable<ZAResponse<Void>> viewLog(@Url String url, @Query("resourceId") int resourceId,
                                         @Query("mid") int mid,
                                         @Query("platform") int platform,
                                         @Query("channelId") String channelId,
                                         @Query("accessPoint") int accessPoint,
                                         @Query("ext1") int ext1,
                                         @Query("ext4") String ext4,
                                         @Query("ext5") String ext5
    );
}
