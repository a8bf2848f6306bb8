/*
 * Single Retrofit endpoint that posts with an empty body to /qa/listMateQuestion.do and parses the
 * reply as IssueData.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.entity.IssueData;
import com.jieli.remarry.network.retrofit.ZAResponse;

import retrofit2.http.POST;

import rx.Observable;

public interface QaService {
    /**
     * 获取婚前问题列表
     *
     * @return
     */
    @POST("/qa/listMateQuestion.do")
    Observable<ZAResponse<IssueData>> listMateQuestion();

}
