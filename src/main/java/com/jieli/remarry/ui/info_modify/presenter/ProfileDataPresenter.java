/*
 * Runs the network requests behind the profile pages and passes the results to a ProfileDataView.
 * Each method wraps a NetworkErrorHandler in a ResponseSubscriber and hands a MyService call to
 * RequestExecutor. The overridden callbacks call super first, so the base handling still runs.
 * updateUserInfo sends an edited key/value map. loadMyInfo fetches the display data and fills
 * every section. loadEditInfo fetches the editable data, caches it for getEditInfo, and shows the
 * change info, audits, avatar and pictures.
 */
package com.jieli.remarry.ui.info_modify.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.info_modify.view.ProfileDataView;
import com.jieli.remarry.ui.recommend.entity.VisibleData;

import java.util.Map;

/**
 * 资料展示业务逻辑
 */
public class ProfileDataPresenter {
    private Context context;
    private ProfileDataView view;
    private MyService service;
    /**
     * Null until loadEditInfo succeeds; each success overwrites it, even with a null body.
     */
    private UserExtraInfoEntity editInfo;

    public ProfileDataPresenter(Context context, ProfileDataView view) {
        this.view = view;
        this.context = context;
        service = RetrofitClient.create(context, MyService.class);
    }

    public UserExtraInfoEntity getEditInfo() {
        return editInfo;
    }

    public void updateUserInfo(Map<String, String> map) {
        // Both the finish and error callbacks call onSaveFinished, so the saving state the view
        // showed in onStart is ended on either path.
        ResponseSubscriber<ZAResponse> listener = new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                view.showProgress(context.getString(R.string.saving));
            }

            @Override
            public void onSuccess(ZAResponse response) {
                view.onSaveSuccess();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.onSaveFinished();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.onSaveFinished();
            }
        });
        RequestExecutor.execute(service.updateUserInfo(map), listener);
    }

    public void loadMyInfo(final boolean reload) {
        ResponseSubscriber<ZAResponse<VisibleData>> listener = new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<VisibleData>>() {
            @Override
            public void onStart() {
                super.onStart();
                // A progress message appears only when reload is true; a first, non-reload load
                // runs without one.
                if (reload) view.showProgress(context.getString(R.string.loading));
            }

            @Override
            public void onSuccess(ZAResponse<VisibleData> response) {
                VisibleData data = response.data;
                if (data != null) {
                    // bindViews runs before the section methods, and nothing is shown when the
                    // response has no data.
                    view.bindViews();
                    view.showVisibleData(data);
                    view.showUserTags(data);
                    view.showBasicInfo(data);
                    view.showExtraInfo(data);
                    view.showQuestions(data.questions);
                    view.showOtherInfo(data);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                view.onLoadFailed();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Load requests also end through onSaveFinished, the same callback used for saves.
                view.onSaveFinished();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.onLoadFailed();
            }
        });
        RequestExecutor.execute(service.getMyInfo(), listener);
    }

    public void loadEditInfo() {
        ResponseSubscriber<ZAResponse<UserExtraInfoEntity>> listener = new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<UserExtraInfoEntity>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ZAResponse<UserExtraInfoEntity> response) {
                // Stored before the null check, so getEditInfo returns null after an empty
                // response.
                editInfo = response.data;
                if (editInfo != null) {
                    if (editInfo.change != null) {
                        view.showChangeInfo(editInfo.change);
                    }
                    if (editInfo.audit != null && editInfo.audit.divorceReasonAudit != null) {
                        view.showDivorceAudit(editInfo.audit.divorceReasonAudit);
                    } else {
                        // The view is still called when there is no divorce-reason audit, with
                        // null as the argument; the nickname audit below works the same way.
                        view.showDivorceAudit((UserExtraInfoEntity.DivorceReasonAudit)null);
                    }

                    if (editInfo.audit != null  && editInfo.audit.nickNameAudit != null) {
                        view.showNickNameAudit(editInfo.audit.nickNameAudit);
                    } else {
                        view.showNickNameAudit((UserExtraInfoEntity.NickNameAuditEntity) null);
                    }

                    // With no picture list, neither showAvatar nor showPictures is called. An
                    // empty list gives showAvatar(null) followed by showPictures on the empty
                    // list.
                    if (editInfo.pictures != null) {
                        Picture avatar = null;
                        if (editInfo.pictures.size() > 0) {
                            avatar = editInfo.pictures.get(0);
                            // The first picture is used as the avatar unless its auditStatus is 1
                            // and it is not already marked as avatar. For example, auditStatus 0
                            // marks it isAvatar = true and shows it, while auditStatus 1 with
                            // isAvatar false shows a null avatar. The flag is set on the list's
                            // own element, which showPictures then receives.
                            if (avatar.auditStatus != 1 || avatar.isAvatar) {
                                avatar.isAvatar = true;
                            } else {
                                avatar = null;
                            }
                        }
                        view.showAvatar(avatar);
                        view.showPictures(editInfo.pictures);
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
        RequestExecutor.execute(service.getMyEditInfo(), listener);
    }
}
