/*
 * Callbacks driven by ProfileDataPresenter. loadMyInfo calls bindViews and then the section
 * methods. loadEditInfo calls the change, audit, avatar and picture methods, and the audit methods
 * and showAvatar may receive null. showProgress, onSaveSuccess, onSaveFinished and onLoadFailed
 * report how a request is going.
 */
package com.jieli.remarry.ui.info_modify.view;

import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.recommend.entity.VisibleData;

import java.util.List;

/**
 * onSaveFinished also marks the end of loadMyInfo, not only of saves.
 */
public interface ProfileDataView {
    /** 展示资料数据 */
    void showVisibleData(VisibleData data);
    /** 展示变更信息 */
    void showChangeInfo(UserExtraInfoEntity.ChangeEntity changeEntity);
    /** 展示离婚原因审核信息 */
    void showDivorceAudit(UserExtraInfoEntity.DivorceReasonAudit divorceReasonAudit);
    /** 展示昵称审核信息 */
    void showNickNameAudit(UserExtraInfoEntity.NickNameAuditEntity nickNameAudit);

    /** 展示顶部头像内容 */
    void showAvatar(Picture picture);
    /** 展示用户相册信息 */
    void showPictures(List<Picture> pictures);
    /** 展示用户标签 */
    void showUserTags(VisibleData data);
    /** 展示问题信息 */
    void showQuestions(List<Issue> questions);
    /** 展示基本信息 */
    void showBasicInfo(VisibleData data);
    /** 展示额外信息 */
    void showExtraInfo(VisibleData data);
    /** 展示其他信息 */
    void showOtherInfo(VisibleData data);
    /** 页面绑定 */
    void bindViews();

    /** 显示进度提示 */
    void showProgress(String msg);
    /** 保存成功 */
    void onSaveSuccess();
    /** 请求完成 */
    void onSaveFinished();
    /** 页面数据加载失败 */
    void onLoadFailed();
}
