/*
 * Retrofit endpoints for the user's own profile, photos, divorce survey, sensitive words and red
 * dots. Paths with a leading slash resolve from the host root and the others from the base URL's
 * path. getRemarryMyInfo and getMyInfo post to the same /myInfo/myInfo.do but parse the reply as
 * MyInfo and VisibleData respectively. getUserProfile and saveDivorceReason use @Query, so their
 * values go into the URL query string and the POST body is empty, and a null value is omitted.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.entity.IssueData;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.ui.info_modify.entity.PicturesEntity;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.message.entity.SensitivesWordListEntity;
import com.jieli.remarry.ui.my.entity.MyDivorceReason;
import com.jieli.remarry.ui.my.entity.MyInfo;
import com.jieli.remarry.ui.my.entity.MyLikeUser;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.ui.visitor.entity.RedDotEntity;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * updateUserInfo sends each map entry as its own form field, and Retrofit throws on a null key or
 * value. getLikeUserChatList pages with pageNo and pageSize. saveChooseQuestion sends its list as
 * one string under questionsId. The remaining reads take no arguments.
 */
public interface MyService {
    /**
     * 获取我的页面信息
     *
     * @return
     */
    @POST("/myInfo/myInfo.do")
    Observable<ZAResponse<MyInfo>> getRemarryMyInfo();

    /**
     * 获取编辑页面信息
     *
     * @return
     */
    @POST("/myInfo/edit.do")
    Observable<ZAResponse<UserExtraInfoEntity>> getMyEditInfo();

    /**
     * 获取用户信息
     *
     * @return
     */
    @POST("userinfo/info.do")
    Observable<ZAResponse<VisibleData>> getUserProfile(@Query("targetUid") int uid, @Query("from") String location);

    /**
     * 获取我的信息
     *
     * @return
     */
    @POST("/myInfo/myInfo.do")
    Observable<ZAResponse<VisibleData>> getMyInfo();

    /**
     * 更新用户信息
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("myInfo/update.do")
    Observable<ZAResponse> updateUserInfo(@FieldMap Map<String, String> map);

    /**
     * 获取爱Ta列表
     */
    @FormUrlEncoded
    @POST("myInfo/likeList.do")
    Observable<ZAResponse<MyLikeUser>> getLikeUserChatList(@Field("pageNo") int pageNo, @Field("pageSize") int pageSize);

    /**
     * 隐藏爱你的人
     *
     * @param hideUid
     * @return
     */
    @FormUrlEncoded
    @POST("myInfo/hideLike.do")
    Observable<ZAResponse<Void>> hideLike(@Field("hideUid") int hideUid);

    /**
     * 查询前夫（妻）原因
     *
     * @return
     */
    @POST("/divorce/getPreviousReason.do")
    Observable<ZAResponse<MyDivorceReason>> getPreviousReason();

    /**
     * 保存前夫（妻）原因
     *
     * @param divorceReasonDetail
     * @return
     */
    @POST("divorce/saveReason.do")
    Observable<ZAResponse<Void>> saveDivorceReason(@Query("divorceReasonDetail") String divorceReasonDetail);

    /**
     * 保存前夫（妻）新标签
     *
     * @param newLabel
     * @return
     */
    @FormUrlEncoded
    @POST("divorce/saveReasonLabel.do")
    Observable<ZAResponse<Void>> saveReasonLabel(@Field("newLabel") String newLabel);


    /**
     * 获取离婚调查问题列表
     *
     * @return
     */
    @POST("divorce/getPreviousMateQuestion.do")
    Observable<ZAResponse<IssueData>> getPreMateQuestion();

    /**
     * 保存离婚调查选项列表
     *
     * @return
     */
    @FormUrlEncoded
    @POST("divorce/saveChooseQuestion.do")
    Observable<ZAResponse<Void>> saveChooseQuestion(@Field("questionsId") String questionIdsList);

    /**
     * 获取配置表中的敏感词
     * @return
     */
    @POST("/chat/sensitives.do")
    Observable<ZAResponse<SensitivesWordListEntity>> getSensitiveWords();

    // 所有照片
    @POST("/myInfo//listAllPictrue.do")
    Observable<ZAResponse<PicturesEntity>> getAllPicture();



    /**
     * 获取一些红点位置的状态
     * @return
     */
    @POST("/chat/getRedDots.do")
    Observable<ZAResponse<RedDotEntity>> getRedDots();
}
