/*
 * Edits the signed-in user's profile: a presenter loads the data, and the view callbacks fill a
 * ProfileForm and a photo grid. Field edits made on detail screens come back as ModifyResultEvent
 * on EventBus and are merged into modifiedValues. Photo additions and removals build up in
 * addedPhotos and removedPhotos. They are turned into JSON arrays under "addPicUrls" and
 * "removePicIds" only when back or save is pressed. The photos list keeps the avatar at index 0
 * when that entry's isAvatar is set, and uploads, avatar swaps and picture-screen results all
 * reorder it in place. A successful save clears every pending change and reloads without a
 * spinner.
 */
package com.jieli.remarry.ui.info_modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.activity.PhotoUploadActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.dialog.AlbumSelectDialog;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.dialog.PicClickDialog;
import com.jieli.remarry.event.ModifyResultEvent;
import com.jieli.remarry.event.PhotoChangedEvent;
import com.jieli.remarry.event.ProfileSavedEvent;
import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.entity.LabelItem;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.ui.info_modify.entity.UserExtraInfoEntity;
import com.jieli.remarry.ui.info_modify.photogrid.PhotoGridAdapter;
import com.jieli.remarry.ui.info_modify.presenter.ProfileDataPresenter;
import com.jieli.remarry.ui.info_modify.profile.ProfileForm;
import com.jieli.remarry.ui.info_modify.view.ProfileDataView;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.ui.thirdparty.PhotoPreviewActivity;
import com.jieli.remarry.util.ImageBlur;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.ProfileLabels;
import com.jieli.remarry.widget.ItemLayout;
import com.jph.takephoto.model.TResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资料修改
 */
public class UserInfoModifyActivity extends PhotoUploadActivity implements View.OnClickListener,ProfileDataView {

    /**
     * Header avatar image. showAvatar fills it either from a URL or from defaultAvatarRes.
     */
    private ImageView avatarView;
    /**
     * Background behind the avatar. It receives a blurred copy of the same avatar URL.
     */
    private ImageView blurBgView;
    private RelativeLayout avatarStrokeBg;
    private ImageView uploadIconView;
    /**
     * Shows the avatar's audit text. Clicking it is handled like clicking the avatar.
     */
    private TextView auditingText;
    /**
     * Container of the photo grid. refreshPhotoGrid hides it when there is nothing worth showing.
     */
    private ViewGroup myPhotoLayout;
    private PhotoGridAdapter photoAdapter;
    private RecyclerView photoGridView;
    private PicClickDialog photoMenuDialog;
    /**
     * Gender-based placeholder avatar, chosen in initViews from the account's gender.
     */
    private int defaultAvatarRes;

    /**
     * Local path of the last photo taken or picked. takeSuccess sets it, and onPhotosUploaded uses
     * it as the new picture's pictureUrl.
     */
    private String capturedPath;
    private AlbumSelectDialog photoSourceDialog;

    private ProfileForm profileItemsView;
    /**
     * Label ids are 1-based indexes into R.array.divorce_reason_label. showExtraInfo fills this
     * array and the item-19 event replaces it; it is passed to the detail screen for item 19.
     */
    private int[] divorceReasonLabels;//离婚原因索引

    /**
     * Must stay a compile-time constant because onActivityResult uses it as a switch case label.
     */
    private final int photoRequestCode = 10;
    /**
     * Pending changes, keyed by the request field name, each with its new value as a string. Photo
     * keys are added only by the collect methods, and the whole map is cleared in onSaveSuccess.
     */
    private HashMap<String, String> modifiedValues = new HashMap<>();
    private ProfileDataPresenter presenter;//数据
    // 我的照片～~
    private volatile List<Picture> photos = new ArrayList<>();
    /**
     * Photos deleted since the last save. The list is cumulative, so each collect call rewrites
     * "removePicIds" from the full list.
     */
    private List<Picture> removedPhotos = new ArrayList<>();
    /**
     * Photos uploaded since the last save. Deleting one before saving also takes it out of this
     * list, so its file name is never sent.
     */
    private List<Picture> addedPhotos = new ArrayList<>();
    /**
     * Passed to the adapter as its maximum count.
     */
    private final int maxPhotoCount = 10;

    /**
     * 净化删除的图片ID
     */
    private void collectRemovedPicIds() {
        // Nothing is written when the list is empty. If every removed photo has pictureId 0, the
        // key is still written, with "[]". For example, removed ids 0 and 57 give "[57]".
        if (removedPhotos.size() > 0) {
            JSONArray array = new JSONArray();
            for (Picture photo : removedPhotos) {
                if (photo.pictureId != 0) {
                    array.put(photo.pictureId);
                }
            }
            modifiedValues.put("removePicIds", array.toString());
        }
    }

    /**
     * 净化添加的图片链接
     */
    private void collectAddedPicUrls() {
        // Walks from newest to oldest. Adding A and then B gives ["B","A"], which matches
        // onPhotosUploaded putting each newer upload at index 1, ahead of older ones. Entries with
        // an empty uploadFileName are skipped.
        if (addedPhotos.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = addedPhotos.size() - 1; i >= 0; i--) {
                Picture picture = addedPhotos.get(i);
                if (!TextUtils.isEmpty(picture.uploadFileName)) {
                    array.put(picture.uploadFileName);
                }
            }
            modifiedValues.put("addPicUrls", array.toString());
        }
    }

    /**
     * 显示图片添加的源头
     */
    private void showPhotoSourceDialog() {
        // The dialog and its listener are created once and then reused on later calls.
        if (null == photoSourceDialog) {
            photoSourceDialog = new AlbumSelectDialog(this);
            photoSourceDialog.setListener(new AlbumSelectDialog.AlbumSelectListener() {
                @Override
                public void onTakePhoto() {
                    // Uses the current epoch milliseconds as the file name, so each capture gets a
                    // distinct name.
                    UserInfoModifyActivity.this.captureWithCrop(System.currentTimeMillis() + ".jpeg");
                }

                @Override
                public void onFromAlbum() {
                    UserInfoModifyActivity.this.pickFromDocuments();
                }
            });
        }
        // Guards against showing the dialog twice on rapid taps.
        if (!photoSourceDialog.isShowing()) {
            photoSourceDialog.show();
        }
    }

    //利用适配器，处理图片
    private void refreshPhotoGrid() {
        // The section is hidden when there are no photos, or when the only photo has auditStatus
        // -1. The header avatar view already handles that single photo.
        if (photos == null || photos.isEmpty() || photos.size() == 1 && photos.get(0).auditStatus == -1) {
            myPhotoLayout.setVisibility(View.GONE);
        } else {
            myPhotoLayout.setVisibility(View.VISIBLE);
        }
        // The adapter is built and attached on the first call only; later calls just notify it of
        // changes.
        if (null == photoGridView.getAdapter()) {
            // The 5 passed here matches the five-column GridLayoutManager set below. exceedsLimit
            // returns true whenever the list has at least one photo, and never looks at the index.
            photoAdapter = new PhotoGridAdapter(this, photos, 5) {
                @Override
                public boolean exceedsLimit(List<Picture> mPhotos, int i) {
                    return mPhotos != null && mPhotos.size() > 0;
                }
            };
            photoAdapter.setDisplayMode(1);
            photoAdapter.setLimit(2,0);
            photoAdapter.setMaxCount(maxPhotoCount);
            // Listener for the grid's upload tile, its photo taps and its "more" tile.
            photoAdapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
                @Override
                public void onUploadClick() {
                    LogReporter.sendViewLog(UserInfoModifyActivity.this, 4021);
                    // Uploads are offered only while the list holds fewer than 30 entries.
                    // Otherwise a toast is shown.
                    if (photos.size() < 30) {
                        showPhotoSourceDialog();
                    } else {
                        showLongToastRes(R.string.max_photo_count_is_30);
                    }
                }
                @Override
                public void onPhotoClick(List<Picture> pictures, Picture picture, int pos) {
                    showPhotoActionDialog(false, pictures, pos);
                }
                @Override
                public void onMoreClick() {
                    // Opens the full picture screen. Its additions, removals and avatar choice
                    // return through onActivityResult under photoRequestCode.
                    Intent intent = new Intent(UserInfoModifyActivity.this, PicturesActivity.class);
                    intent.putExtra("photos", (Serializable) photos);
                    startActivityForResult(intent, photoRequestCode);
                }
            });
            photoGridView.setLayoutManager(new GridLayoutManager(this, 5));
            photoGridView.setAdapter(photoAdapter);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one view log per changed key, and must run before modifiedValues is cleared. Keys with
     * no case, such as "addPicUrls" and "removePicIds", keep id 0 and are skipped. Both mate age
     * keys map to 4048, so that id is sent twice when both limits changed.
     */
    private void showChangedFieldTips() {
        Set<String> keys = modifiedValues.keySet();
        Iterator<String> itr = keys.iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            int viewLogId = 0;
            switch (key) {
                case "nickName":
                    viewLogId = 4033;
                    break;
                case "toAvatarPicId":
                    viewLogId = 4017;
                    break;
                case "birthplace":
                    viewLogId = 4053;
                    break;
                case "salary":
                    viewLogId = 4034;
                    break;
                case "occupation":
                    viewLogId = 4037;
                    break;
                case "workCity":
                    viewLogId = 4035;
                    break;
                case "height":
                    viewLogId = 4032;
                    break;
                case "weight":
                    viewLogId = 4036;
                    break;
                case "smoking":
                    viewLogId = 4038;
                    break;
                case "drinking":
                    viewLogId = 4039;
                    break;
                case "divorceYears":
                    viewLogId = 4040;
                    break;
                case "divorceReasonLabels":
                    viewLogId = 4045;
                    break;
                case "divorceReasonDetail":
                    viewLogId = 4046;
                    break;
                case "wantChild":
                    viewLogId = 4044;
                    break;
                case "childCondition":
                    viewLogId = 4051;
                    break;
                case "mateAgeLowerLimit":
                case "mateAgeUpperLimit":
                    viewLogId = 4048;
                    break;
                case "mateSalary":
                    viewLogId = 4049;
                    break;
                case "wantHouse":
                    viewLogId = 4050;
                    break;
                case "hasHouse":
                    viewLogId = 4041;
                    break;
                case "hasCar":
                    viewLogId = 4042;
                    break;
                case "children":
                    viewLogId = 4043;
                    break;
                case "education":
                    viewLogId = 4031;
                    break;
                case "remarriagePlan":
                    viewLogId = 4054;
                    break;
                case "parentalStatus":
                    viewLogId = 4055;
                    break;
                case "brotherSister":
                    viewLogId = 4056;
                    break;
                case "questions":
                    viewLogId = 4047;
                    break;
            }
            if (viewLogId != 0) {
                LogReporter.sendViewLog(this, viewLogId);
            }
        }
    }

    /**
     * Opens the detail editor for one form item and passes the item id as "modify_from" along with
     * the item's current value. Only items 20, 7 and 19 get extra data.
     */
    private void openModifyDetail(int itemId) {
        Intent intent = new Intent(this, ModifyDetailActivity.class);
        intent.putExtra("modify_from", itemId);
        if (itemId == 20) {//离婚原因或离婚详情
            // Edit info may not be loaded yet. In that case the audit extras are simply left out,
            // and the screen still opens.
            if (presenter.getEditInfo() != null && presenter.getEditInfo().audit != null && presenter.getEditInfo().audit.divorceReasonAudit != null) {
                UserExtraInfoEntity.DivorceReasonAudit audit = presenter.getEditInfo().audit.divorceReasonAudit;
                intent.putExtra("divorce_reason_verify_status", audit.status);
                intent.putExtra("divorce_fail_reason", audit.reason);
            }
        } else if (itemId == 7) {//昵称
            if (presenter.getEditInfo() != null && presenter.getEditInfo().audit != null && presenter.getEditInfo().audit.nickNameAudit != null) {
                intent.putExtra("nickname_verify_status", presenter.getEditInfo().audit.nickNameAudit.status);
            }
        } else if (itemId == 19) {//离婚原因
            intent.putExtra("divorce_detail_data", divorceReasonLabels);
        }
        intent.putExtra("current_value", profileItemsView.getItemCurrentValue(itemId));
        startActivity(intent);
    }

    /**
     * Loads both the visible profile and the edit info (change counters and audits). The
     * visible-profile request gets the spinner flag.
     */
    private void loadUserInfo(boolean showLoading) {
        presenter.loadMyInfo(showLoading);
        presenter.loadEditInfo();
    }

    /**
     * Out-of-range positions and a null list are ignored silently.
     */
    private void showPhotoActionDialog(boolean isAvatarPhoto, final List<Picture> pictures, final int pos) {
        if (pictures == null || pos < 0 || pos >= pictures.size()) {
            return;
        }
        final Picture picture = pictures.get(pos);
        // The dialog is reused, but its listener is replaced on every call because it captures
        // this call's pictures and pos.
        if (null == photoMenuDialog) {
            photoMenuDialog = new PicClickDialog(this);
        }
        photoMenuDialog.setListener(new PicClickDialog.PicClickListener() {
            @Override
            public void onDelete() {
                LogReporter.sendViewLog(UserInfoModifyActivity.this, 4018);
                Picture photo = pictures.get(pos);
                // Moves the photo into the removal list without duplicating it, and drops it from
                // the pending uploads so it is not both added and removed.
                if (!removedPhotos.contains(photo)) {
                    removedPhotos.add(photo);
                }
                if (addedPhotos.contains(photo)) {
                    addedPhotos.remove(photo);
                }
                photos.remove(photo);
                refreshPhotoGrid();
            }
            @Override
            public void onViewLarge() {
                // When the first entry has an empty URL, the index shifts back by one before the
                // preview opens. For example, pos 3 opens the preview at 2.
                int position = pos;
                if (TextUtils.isEmpty(pictures.get(0).pictureUrl)) {
                    position--;
                }
                openPhotoPreview(position);
            }
            @Override
            public void onSetAvatar() {
                setAvatarPhoto(pos, picture);
            }
            @Override
            public void onChangeAvatar() {
                LogReporter.sendViewLog(UserInfoModifyActivity.this, 4015);
                // Item id 27 is the avatar change. The choice comes back as a ModifyResultEvent
                // with modifyFrom 27, which onEvent handles.
                Intent intent = new Intent(UserInfoModifyActivity.this, ModifyDetailActivity.class);
                intent.putExtra("modify_from", 27);
                intent.putExtra("photos", (Serializable) photos);
                startActivity(intent);
            }
        });
        photoMenuDialog.show();
        //最后一个参数是：当展示展示头像时，第一张头像不能删除，
        if (!isAvatarPhoto) {//不是头像
            // For a grid photo, the second argument is true only when the tapped photo has no URL.
            photoMenuDialog.updateOptions(isAvatarPhoto, TextUtils.isEmpty(picture.pictureUrl));//点击添加图片，要求图片链接不能为空
        } else {//头像图片
            // For the avatar, the second argument is true when the first entry is not flagged as
            // the avatar, or when the tapped photo has no URL.
            photoMenuDialog.updateOptions(isAvatarPhoto, !pictures.get(0).isAvatar || TextUtils.isEmpty(picture.pictureUrl));
        }
        if (!isAvatarPhoto) {
            // The set-as-avatar option is shown for grid photos only, and only when allowAvatar is
            // set.
            photoMenuDialog.setAvatarVisible(picture.allowAvatar);
        }
    }

    /**
     * Returns true when any element is not -1, so 0 still counts. For example, [0,-1,-1,-1] gives
     * true, while null or an empty list gives false.
     */
    private boolean hasNonZeroValue(List<Integer> list) {
        if (null != list && !list.isEmpty()) {

            boolean hasValue = false;
            for (int value : list) {
                if (value != -1) {//是否有不为 -1 的兄弟、姐妹数量
                    hasValue = true;
                }
            }
            return hasValue;
        }
        return false;
    }

    /**
     * Positions 0 to 3 map to elder brother, elder sister, younger brother and younger sister.
     * Each count other than 0 and -1 becomes one line of count, unit and title. [1,0,2,-1] gives
     * two lines joined by "\n", and all zeros or -1 give "无".
     */
    private String formatBrotherSisterText(List<Integer> list) {
        if (null == list || list.isEmpty()) {
            return "";
        }
        String[] titles = new String[]{
                getString(R.string.old_brother),
                getString(R.string.old_sister),
                getString(R.string.young_brother),
                getString(R.string.young_sister)
        };

        StringBuilder sb = new StringBuilder();
        boolean hasValue = false;//标志 是否有兄弟，姐妹、
        for (int i = 0, count = list.size(); i < count; i++) {
            int value = list.get(i);
            if (value != 0 && value != -1) {
                hasValue = true;
                sb.append(value).append(getString(R.string.num_price)).append(titles[i]).append("\n");
            }
        }
        if (!hasValue) {
            return "无";
        }
        // Drops the trailing newline. hasValue guarantees at least one line was added.
        return sb.substring(0, sb.length() - 1);

    }

    /**
     * Only items 5, 6 and 17 come here. The editor opens only after the user confirms a dialog
     * that shows the remaining change count. If edit info is missing or the count is 0, the tap
     * does nothing.
     */
    private void confirmChangeTip(final int type) {
        if (presenter.getEditInfo() == null || presenter.getEditInfo().change == null) {
            return;
        }
        UserExtraInfoEntity.ChangeEntity changeEntity = presenter.getEditInfo().change;
        String msg = null;
        if (type == 5 && changeEntity.education > 0) {
            msg = getString(R.string.modify_confirm_dialog_tips, getString(R.string.title_education), changeEntity.education);
        } else if (type == 6 && changeEntity.height > 0) {
            msg = getString(R.string.modify_confirm_dialog_tips, getString(R.string.title_height), changeEntity.height);
        } else if (type == 17 && changeEntity.child > 0) {
            msg = getString(R.string.modify_confirm_dialog_tips, getString(R.string.title_child), changeEntity.child);
        }
        if (!TextUtils.isEmpty(msg)) {
            CommonDialog commonDialog = new CommonDialog(this, getString(R.string.tips), msg);
            commonDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    openModifyDetail(type);
                }
            });
            commonDialog.show();
        }
    }

    /**
     * The preview always receives the whole photos list. pos indexes into that list.
     */
    private void openPhotoPreview(int pos) {
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        intent.putExtra("photos", (Serializable) photos);
        intent.putExtra("pos", pos);
        startActivity(intent);
    }

    @Override//保存成功
    public void onSaveSuccess() {
        showSnackbar(getString(R.string.save_success));
        showChangedFieldTips();
        // Any photo or avatar change posts PhotoChangedEvent. The broadcast is sent only when no
        // photo key is present and the work city or nickname changed.
        if (modifiedValues.containsKey("addPicUrls") || modifiedValues.containsKey("toAvatarPicId")
                || modifiedValues.containsKey("removePicIds")) {//增加、移除、头像更换
            EventBus.getDefault().post(new PhotoChangedEvent());
        } else if (modifiedValues.containsKey("removePicIds")
                || modifiedValues.containsKey("workCity")
                || modifiedValues.containsKey("nickName")) {
            sendBroadcast(new Intent("DIVORCE_MODIFY_USER_INFO"));
        }
        // Posted after every successful save, whatever fields changed.
        EventBus.getDefault().post(new ProfileSavedEvent());
        modifiedValues.clear();
        removedPhotos.clear();
        addedPhotos.clear();
        // Reloads quietly so the audit states and change counters match the server's state after
        // the save.
        loadUserInfo(false);
    }
    @Override
    public void onSaveFinished() {
        dismissLoadingDialog();
    }

    @Override
    public void initData() {
        // Creates the form and the presenter. initViews, initListeners and initOthers all
        // dereference profileItemsView, so this must run before them.
        profileItemsView = new ProfileForm(getWindow().getDecorView(), this);
        presenter = new ProfileDataPresenter(this,this);
        loadUserInfo(true);
    }

    /**
     * Does nothing for index 0 or for a picture without allowAvatar. Otherwise it records the
     * picture id, moves the avatar flag and swaps positions. With pos 3, the old avatar ends at
     * index 3, and it gets allowAvatar so it can be chosen again.
     */
    public void setAvatarPhoto(final int pos, final Picture picture) {
        if (pos == 0 || !picture.allowAvatar) {
            return;
        }
        modifiedValues.put("toAvatarPicId", String.valueOf(picture.pictureId));
        picture.isAvatar = true;//选择为头像
        photos.get(0).isAvatar = false;
        photos.get(0).allowAvatar = true;
        Collections.swap(photos, 0, pos);//不是第一个元素，那么交换

        refreshPhotoGrid();
        showAvatar(picture);
    }

    /**
     * Hides the upload icon first; only the no-URL and auditStatus -1 branches show it again.
     */
    @Override//显示图片头像
    public void showAvatar(Picture avatar) {
        //首先隐藏添加框
        uploadIconView.setVisibility(View.GONE);
        //非正常加载图片
        if (avatar == null || TextUtils.isEmpty(avatar.pictureUrl)) {
            avatarView.setImageResource(defaultAvatarRes);
            uploadIconView.setVisibility(View.VISIBLE);
            uploadIconView.setBackgroundResource(R.drawable.bg_round_light_camera_bg);
        } else {//显示头像
            // The blurred background and the foreground image request different size variants of
            // the same URL through buildImageUrl.
            ImageBlur.loadBlurredImage(this, ImageUrlUtil.buildImageUrl(avatar.pictureUrl, 3), blurBgView);
            ImageLoader.getInstance().displayImage(this, ImageUrlUtil.buildImageUrl(avatar.pictureUrl, 6), avatarView, defaultAvatarRes);
            // auditStatus 0 shows the auditing text, -1 shows the failure text plus the camera
            // icon, and any other value hides the text.
            if (avatar.auditStatus == 0) {
                auditingText.setText(R.string.auditing);
                auditingText.setVisibility(View.VISIBLE);
            } else if (avatar.auditStatus == -1) {
                auditingText.setText(R.string.audit_failed2);
                uploadIconView.setVisibility(View.VISIBLE);
                uploadIconView.setBackgroundResource(R.drawable.bg_round_camera_bg);
                auditingText.setVisibility(View.VISIBLE);
            } else {
                auditingText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showChangeInfo(final UserExtraInfoEntity.ChangeEntity change) {
        // Runs 100 ms later on the main thread through the decor view. Education, height and
        // children stay enabled only while their change counter is above 0.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                profileItemsView.setItemEnabled(17, change.child > 0);
                profileItemsView.setItemEnabled(5, change.education > 0);
                profileItemsView.setItemEnabled(6, change.height > 0);
            }
        }, 100);
    }

    @Override//显示离婚原因审核
    public void showDivorceAudit(UserExtraInfoEntity.DivorceReasonAudit audit) {
        // Content is shown only when the audit exists and hasSet is true. The status then decides
        // which of the auditing and failure markers appear.
        if (null != audit && audit.hasSet) {
            profileItemsView.setItemValue(20,
                    audit.content, audit.content);
            if (audit.status == 0) {
                profileItemsView.getPleaseSelectText().setVisibility(View.GONE);
                profileItemsView.getAuditingText().setVisibility(View.VISIBLE);
                profileItemsView.getAuditFailedText().setVisibility(View.GONE);

                profileItemsView.getDivorceDetailText().setVisibility(View.VISIBLE);
                profileItemsView.getDivorceDetailText().setText(audit.content);
            } else if (audit.status == -1) {
                profileItemsView.getPleaseSelectText().setVisibility(View.GONE);
                profileItemsView.getAuditingText().setVisibility(View.GONE);
                profileItemsView.getAuditFailedText().setVisibility(View.VISIBLE);
                profileItemsView.getDivorceDetailText().setVisibility(View.VISIBLE);
                profileItemsView.getDivorceDetailText().setText(audit.content);
            } else {
                profileItemsView.getDivorceDetailText().setVisibility(View.VISIBLE);
                profileItemsView.getDivorceDetailText().setText(audit.content);
            }
        }else{//如果元数据为空
            profileItemsView.getPleaseSelectText().setVisibility(View.VISIBLE);
            profileItemsView.getAuditingText().setVisibility(View.GONE);
            profileItemsView.getAuditFailedText().setVisibility(View.GONE);
            profileItemsView.getDivorceDetailText().setVisibility(View.GONE);
            profileItemsView.getDivorceDetailText().setVisibility(View.GONE);
        }
    }

    @Override//显示昵称审核
    public void showNickNameAudit(UserExtraInfoEntity.NickNameAuditEntity audit) {

        // A null audit changes nothing. When hasSet is false, only the value is updated, at the
        // end.
        if (audit != null) {
            if (audit.hasSet) {
                String title = getString(R.string.title_nickname);
                String auditingString = getString(R.string.auditing);
                String auditeFailedString = getString(R.string.audit_failed);
                // 13sp converted to pixels, used as the absolute size of the status suffix.
                int scale = DensityUtils.sp2px(this, 13);
                if (audit.status == 0) {//昵称审核中
                    // The spans start at title.length() and run to the end, so they cover the
                    // three spaces and the status word. The title keeps its normal style.
                    CharSequence text = TextUtils.concat(title, "   ", auditingString);
                    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                    //标记为字号修改
                    spannable.setSpan(new AbsoluteSizeSpan(scale), title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //标记前景色
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_auditing)),
                            title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    profileItemsView.setItemLeftText(7, spannable);
                    profileItemsView.setItemValue(7, audit.content, audit.content);
                    // Returns so the trailing setItemValue is skipped; the value has already been
                    // set.
                    return;

                } else if (audit.status == -1) {
                    CharSequence text = TextUtils.concat(title, "   ", auditeFailedString);
                    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                    spannable.setSpan(new AbsoluteSizeSpan(scale), title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_audit_failed)),
                            title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    profileItemsView.setItemLeftText(7, spannable);
                    profileItemsView.setItemValue(7, audit.content, audit.content);
                    return;

                } else if (audit.status == 1) {//审核通过
                    // On approval, the plain title replaces any earlier styled one. Execution then
                    // falls through to the final setItemValue as well.
                    profileItemsView.setItemTitle(7, title);
                    profileItemsView.setItemValue(7, audit.content, audit.content);
                }
            }
            profileItemsView.setItemValue(7, audit.content, audit.content);

        }
    }

    @Override
    public void showVisibleData(VisibleData visibleUser) {
        // Items 1 to 4 (uid, gender, marital status, birthday) are only displayed here, in the
        // disabled text color. Each setItemValue call takes the display text first and then the
        // raw value string.
        profileItemsView.setItemText(1, String.valueOf(visibleUser.uid));
        profileItemsView.getItemLayout(1).setRightTextColor(R.color.profile_item_text_disable);
        profileItemsView.setItemText(2, ProfileLabels.getGenderText(this, visibleUser.gender));
        profileItemsView.getItemLayout(2).setRightTextColor(R.color.profile_item_text_disable);
        profileItemsView.setItemText(3, ProfileLabels.getMarriageStatusText(this, visibleUser.maritalStatus));
        profileItemsView.getItemLayout(3).setRightTextColor(R.color.profile_item_text_disable);
        profileItemsView.setItemText(4, visibleUser.birthday);
        profileItemsView.getItemLayout(4).setRightTextColor(R.color.profile_item_text_disable);

        profileItemsView.setItemValue(5,
                ProfileLabels.getEducationText(visibleUser.education), String.valueOf(visibleUser.education));
        // A height of 0 or less shows empty text but keeps the raw "0" as the item's value.
        profileItemsView.setItemValue(6,
                visibleUser.height > 0 ? visibleUser.height + getString(R.string.cm) : "", String.valueOf(visibleUser.height));
        profileItemsView.setItemValue(8,
                ProfileLabels.getSalaryText(visibleUser.salary), String.valueOf(visibleUser.salary));

        //工作城市

        String[] workCityName = ProfileLabels.findRegionPath(visibleUser.workCity);
        // The last entry of the region path is shown, e.g. for a city the joined province and city
        // names.
        if (null != workCityName && workCityName.length > 0) {
            profileItemsView.setItemValue(9,
                    workCityName[workCityName.length - 1], String.valueOf(visibleUser.workCity));
        }

        // A birthplace of 0 or less shows empty text. Otherwise the last entry of its region path
        // is shown, the same way as for the work city.
        if(visibleUser.birthplace > 0) {
            String[] workCityName2 = ProfileLabels.findRegionPath(visibleUser.birthplace);
            if (null != workCityName2 && workCityName2.length > 0) {
                profileItemsView.setItemValue(28,
                        workCityName2[workCityName2.length - 1], String.valueOf(visibleUser.birthplace));
            }
        }else {
            profileItemsView.setItemValue(28,
                    "", String.valueOf(visibleUser.birthplace));
        }

        profileItemsView.setItemValue(10,
                visibleUser.weight > 0 ? visibleUser.weight + getString(R.string.kg) : "", String.valueOf(visibleUser.weight));

        // When no occupation path is found, only the display text is cleared; the raw value is
        // left unset.
        String[] occupations = ProfileLabels.findOccupationPath(visibleUser.occupation);
        if (occupations != null && occupations.length > 0) {
            profileItemsView.setItemValue(11,
                    occupations[occupations.length - 1], String.valueOf(visibleUser.occupation));
        } else {
            profileItemsView.setItemText(11, "");
        }

        profileItemsView.setItemValue(12,
                ProfileLabels.getSmokingText(visibleUser.smoking), String.valueOf(visibleUser.smoking));

        profileItemsView.setItemValue(13,
                ProfileLabels.getDrinkingText(visibleUser.drinking), String.valueOf(visibleUser.drinking));

        profileItemsView.setItemValue(14,
                ProfileLabels.getDivorceYearsText(visibleUser.divorceYears), String.valueOf(visibleUser.divorceYears));
        profileItemsView.setItemValue(15,
                ProfileLabels.getHouseText(visibleUser.hasHouse), String.valueOf(visibleUser.hasHouse));
        profileItemsView.setItemValue(16,
                ProfileLabels.getCarText(visibleUser.hasCar), String.valueOf(visibleUser.hasCar));
        profileItemsView.setItemValue(29,
                ProfileLabels.getMarriagePlanText(visibleUser.remarriagePlan), String.valueOf(visibleUser.remarriagePlan));
        profileItemsView.setItemValue(30,
                ProfileLabels.getParentInfoText(visibleUser.parentalStatus), String.valueOf(visibleUser.parentalStatus));
    }

    @Override//显示进度
    public void showProgress(String content) {
        // An empty or null message falls back to the default loading view.
        if (TextUtils.isEmpty(content)) {
            showDefaultLoading();
        } else {
            showLoadingDialog(content);
        }
    }

    @Override//图片地址更新
    public void onPhotosUploaded(String absolutePath, String photoUrl, String uploadFileName) {
        final Picture photo = new Picture();
        photo.pictureUrl = capturedPath;
        photo.uploadFileName = uploadFileName;
        photo.auditStatus = 0;
        addedPhotos.add(photo);
        // With a valid avatar at index 0, the upload goes to index 1 behind it. Otherwise an
        // avatar with auditStatus -1 is dropped and the upload becomes the avatar. For example,
        // [A(-1), B] becomes [new, B].
        if(!photos.isEmpty() && photos.get(0).isAvatar && photos.get(0).auditStatus != -1) {// 已经有头像的状态
            photos.add(1, photo);
        } else {
            if(photos.size() >= 1 && photos.get(0).auditStatus == -1) {
                photos.remove(0);
            }
            photo.isAvatar = true;
            photos.add(0, photo);
            // View updates are posted to the decor view, so they run on the main thread whichever
            // thread delivers this callback.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showAvatar(photo);
                }
            });
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                refreshPhotoGrid();
            }
        });
    }

    @Override
    public void showPictures(List<Picture> pictures) {//显示图片
        // Refills the existing list in place instead of assigning a new one.
        photos.clear();
        photos.addAll(pictures);
        refreshPhotoGrid();
    }

    @Override
    public void initListeners() {
        // Looks up the header and grid views, then lets the form bind its own item views.
        photoGridView = (RecyclerView) findView(R.id.photo_grid_view);
        blurBgView = (ImageView) findView(R.id.blur_bg_view);
        avatarStrokeBg = (RelativeLayout) findView(R.id.rl_avatar_stroke_bg);
        avatarView = (ImageView) findView(R.id.iv_avatar);// 头像图标示例
        myPhotoLayout = (ViewGroup) findView(R.id.layout_my_photo);
        uploadIconView = (ImageView) findView(R.id.iv_upload_icon);
        auditingText = (TextView) findView(R.id.tv_avatar_auditing);
        profileItemsView.bindViews();
    }

    @Override//显示子女信息
    public void showUserTags(VisibleData visibleData) {
        // With children present, the detail layout and JSON value are set. Otherwise the title
        // switches to the no-child text and the value is cleared.
        if (visibleData.children != null && visibleData.children.size() != 0) {
            profileItemsView.getChildConditionLayout().setChildDetails(visibleData.children);
            profileItemsView.setItemCurrentValue(17, visibleData.getChildJson());
        } else {
            profileItemsView.setItemTitle(17, getString(R.string.no_child));
            profileItemsView.getItemLayout(17).setRightText("");
        }
        // Hides the arrow and passes 17dp converted to pixels.
        profileItemsView.getItemLayout(17).setArrowVisible(false, DensityUtils.dp2px(this, 17f));
        profileItemsView.setItemValue(18,
                ProfileLabels.getWantChildrenText(visibleData.wantChild), String.valueOf(visibleData.wantChild));
    }

    @Override//显示问题
    public void showQuestions(List<Issue> questions) {
        ItemLayout questionLayout = profileItemsView.getItemLayout(21);
        // A null or empty list shows the placeholder text and hides the question layout.
        if (questions == null || questions.size() == 0) {
            questionLayout.setLeftText(getString(R.string.no_select_any_question));
            questionLayout.setLeftTextVisible(View.VISIBLE);
            profileItemsView.getProfileQuestionLayout().setVisibility(View.GONE);
        } else {
            questionLayout.setLeftTextVisible(View.GONE);
            profileItemsView.getProfileQuestionLayout().setVisibility(View.VISIBLE);
            profileItemsView.getProfileQuestionLayout().setIssues(questions);
        }
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.user_info_modify));
        setOperationText(R.string.save, this);
        setBackIcon(R.mipmap.icon_back,this);
        setOperationTextColor(R.color.register_base_color);
        // Gender 0 selects the male placeholder; any other value selects the female one.
        defaultAvatarRes = AccountManager.getInstance().getAccount().gender == 0 ? R.mipmap.icon_def_avatar_man : R.mipmap.icon_def_avatar_woman;

        profileItemsView.initDivorceLabel();

    }


    @Override//显示基本信息
    public void showBasicInfo(VisibleData visibleData) {
        //*** 兄弟姐妹
        if (hasNonZeroValue(visibleData.brotherSister)) {
            profileItemsView.setItemCurrentValue(31,
                    visibleData.getSiblingJson());
            profileItemsView.getSiblingText().setText(formatBrotherSisterText(visibleData.brotherSister));
        } else {
            profileItemsView.setItemValue(31,
                    "", visibleData.getSiblingJson());
            profileItemsView.getSiblingText().setText("");

        }
        profileItemsView.getItemLayout(31)
                .setArrowVisible(false,
                        DensityUtils.dp2px(this, 17f));
        //***** 兄弟姐妹结束
    }

    @Override
    public void initOthers() {
        avatarView.setOnClickListener(this);
        auditingText.setOnClickListener(this);
        profileItemsView.bindClickListeners();
    }

    @Override//展示额外信息
    public void showExtraInfo(VisibleData visibleData) {
        //设置离婚原因
        if (visibleData.divorceReasonLabels != null) {
            // Marital status 4 is widowed (see the check in onClick). Such users see the widow
            // text instead of the reason labels.
            divorceReasonLabels = visibleData.divorceReasonLabels;
            if (AccountManager.getInstance().getAccount().maritalStatus == 4) {
                profileItemsView.getWidowText().setVisibility(View.VISIBLE);
                profileItemsView.getDivorceReasonLabel().setVisibility(View.GONE);
            } else {
                if(visibleData.divorceReasonLabels.length > 0) {
                    LinkedList<LabelItem> divorceLabels = new LinkedList<>();
                    String[] divorceLabelNames = getResources().getStringArray(R.array.divorce_reason_label);
                    for (int i = 0; i < visibleData.divorceReasonLabels.length; i++) {
                        LabelItem labelItem = new LabelItem();
                        // Each label id is 1-based: id 3 takes divorceLabelNames[2] for its name
                        // and keeps 3 as its type id.
                        labelItem.setLabelName(divorceLabelNames[visibleData.divorceReasonLabels[i] - 1]);
                        labelItem.setTypeId(visibleData.divorceReasonLabels[i]);
                        divorceLabels.add(labelItem);
                    }
                    profileItemsView.getDivorceReasonLabel().setLabels(divorceLabels);//设置离婚原因标签
                }
            }
        } else {
            // With no labels, item 19's text is cleared and the label view hidden;
            // divorceReasonLabels keeps its earlier value.
            profileItemsView.setItemText(19, "");//设置离婚原因
            profileItemsView.getDivorceReasonLabel().setVisibility(View.GONE);
        }

    }

    @Override
    public void bindViews() {
        hideFailView();
    }

    @Override//显示择偶信息
    public void showOtherInfo(VisibleData visibleData) {
        // The raw value joins both limits with a comma. For example, 30 and 40 become "30,40".
        profileItemsView.setItemValue(22,
                ProfileLabels.getAgeRangeText(this, visibleData.mateAgeLowerLimit, visibleData.mateAgeUpperLimit),
                visibleData.mateAgeLowerLimit + "," + visibleData.mateAgeUpperLimit);

        // A mate salary of 0 or less shows the not-limited text, without a raw value.
        if (visibleData.mateSalary > 0) {
            profileItemsView.setItemValue(23,
                    ProfileLabels.getMateSalaryText(visibleData.mateSalary), String.valueOf(visibleData.mateSalary));
        } else {
            profileItemsView.setItemText(23, getString(R.string.notlimited));
        }

        profileItemsView.setItemValue(24,
                ProfileLabels.getOtherHouseText(visibleData.wantHouse), String.valueOf(visibleData.wantHouse));
        profileItemsView.setItemValue(25,
                ProfileLabels.getOtherChildrenText(visibleData.childCondition), String.valueOf(visibleData.childCondition));
    }

    @Override
    protected int getContainerId() {
        return 0;
    }
    @Override
    public void onLoadFailed() {
        showFailView();
    }
    @Override
    public boolean shouldSavePicNames() {
        return false;
    }

    @Override
    protected void onUploadSuccess() {
        dismissLoadingDialog();
    }

    @Override
    protected void onReloadClick() {
        // Reloads with the spinner after the base class handles the failure view.
        super.onReloadClick();
        loadUserInfo(true);
    }

    @Override//返回结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including a cancelled picture screen.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case photoRequestCode://修改相册，头像
                boolean changed = false;
                if(data != null) {
                    // New pictures go in at index 1, behind the current first entry, and are also
                    // queued for upload.
                    List<Picture> additions = (List<Picture>) data.getSerializableExtra("addPicUrls");
                    if(additions != null && !additions.isEmpty()) {
                        changed = true;
                        addedPhotos.addAll(additions);
                        photos.addAll(1, additions);
                    }
                    List<Picture> removal = (List<Picture>) data.getSerializableExtra("removePicIds");
                    if(removal != null && !removal.isEmpty()) {
                        changed = true;
                        removedPhotos.addAll(removal);
                        // Removal matches entries through Picture.equals.
                        photos.removeAll(removal);
                    }

                    // 0 means no avatar was chosen; otherwise the picture with that id is searched
                    // for in the updated list.
                    int toAvatarPicId = data.getIntExtra("toAvatarPicId", 0);
                    int pos = -1;
                    Picture target = null;
                    boolean found = false;
                    if(toAvatarPicId != 0) {
                        for (int i = 0, size = photos.size(); i < size; i++) {
                            Picture item = photos.get(i);
                            if(item.pictureId == toAvatarPicId) {
                                found = true;
                                target = item;
                                pos = i;
                                break;
                            }
                        }
                    }
                    // A picture already at index 0 needs no swap. setAvatarPhoto refreshes the
                    // grid itself, so notify is needed only on the other path, when the list
                    // changed.
                    if(found && pos != 0) {
                        setAvatarPhoto(pos, target);
                    } else if(changed){
                        photoAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The photo changes are collected first, so pending uploads and deletions alone also
        // trigger the leave prompt.
        if(v.getId() == R.id.rl_back) {//点击“返回”
            collectRemovedPicIds();
            collectAddedPicUrls();
            if(modifiedValues.size() > 0) {
                // onCancel discards the edits and finishes; onConfirm keeps the user on the
                // screen.
                CommonDialog commonDialog = new CommonDialog(this,
                        getString(R.string.sure_to_leave_title),
                        "",
                        getString(R.string.give_up),
                        getString(R.string.continue_edit));
                commonDialog.setCallback(new BaseDialog.Callback() {
                    @Override
                    public void onCancel() {
                        LogReporter.sendViewLog(UserInfoModifyActivity.this, 4011);
                        finish();
                    }
                    @Override
                    public void onConfirm() {
                    }
                });
                commonDialog.show();
            } else {
                LogReporter.sendViewLog(this, 4011);
                finish();
            }
        } else if (v.getId() == R.id.rl_operation) {///点击了“保存”
            // Collects the photo changes before the emptiness check, so a photo-only edit still
            // counts as a change.
            collectRemovedPicIds();
            collectAddedPicUrls();
            if(!modifiedValues.isEmpty()) {
                LogReporter.sendViewLog(this, 4012);
                presenter.updateUserInfo(modifiedValues);
            } else {
                showSnackbar(getString(R.string.no_change));
            }
        } else if (v.getId() == R.id.iv_avatar || v.getId() == R.id.tv_avatar_auditing) {
            // Counts photos that are approved (status 1) and allowed as avatar, stopping at two.
            // An avatar under review, or exactly one such photo, opens the preview. A failed
            // avatar asks for a new photo, and otherwise the action dialog opens. An approved
            // avatar plus one more approved photo gives a count of 2, so the dialog opens.
            if (photos.size() > 0 && photos.get(0).isAvatar) {//选中了头像
                Picture avatar = photos.get(0);
                int count = 0;
                for(Picture item : photos) {
                    if(item.allowAvatar && item.auditStatus == 1) {
                        count++;
                        if(count > 1) {
                            break;
                        }
                    }
                }
                if(avatar.auditStatus == 0 || count == 1) {
                    openPhotoPreview(0);
                } else if(avatar.auditStatus == -1) {
                    showPhotoSourceDialog();
                } else {
                    showPhotoActionDialog(true, photos, 0);
                }
            } else {
                LogReporter.sendViewLog(this, 4013);
                showPhotoSourceDialog();
            }
        } else {
            // Maps a clicked view to a form item id; -1 means the view is not a form item.
            int key = profileItemsView.getItemKey(v.getId());
            if(key == -1) {
                return;
            } else {
                if(key == 19) {
                    if (AccountManager.getInstance().getAccount().maritalStatus == 4) {//婚姻状况为 4（丧偶）时不可修改离婚原因
                        return;
                    }
                }
            }
            // Items with limited changes (education, height, children) go through the confirm
            // dialog first.
            if(key == 5 || key == 6
                    || key == 17) {
                confirmChangeTip(key);
            } else {
                openModifyDetail(key);//处理点击事件
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_layout);
        // The check keeps the activity from registering twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogReporter.sendViewLog(this, 4052);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(ModifyResultEvent event) {
        if(event != null) {
            if(event.getValues() != null) {
                Map<String, String> values = event.getValues();
                if (event.getModifyFrom() == 27) {
                    // For item 27, the values must hold a numeric "toAvatarPicId". The picture
                    // with that id then becomes the avatar.
                    int avatarPicId = Integer.parseInt(values.get("toAvatarPicId"));
                    for (int i = 0, size = photos.size(); i < size; i++) {
                        Picture item = photos.get(i);
                        if (item.pictureId == avatarPicId) {
                            setAvatarPhoto(i, item);
                            break;
                        }
                    }
                } else if (event.getModifyFrom() == 19
                        && !TextUtils.isEmpty(event.getCurrentValue())) {
                    try {
                        // For item 19, the current value is a JSON array of label ids. For
                        // example, "[2,5]" gives {2,5}. If the parse fails, the old array stays,
                        // because it is replaced only after parsing succeeds.
                        JSONArray tagJsonArray = new JSONArray(event.getCurrentValue());
                        int size = tagJsonArray.length();
                        divorceReasonLabels = new int[size];
                        for (int i = 0; i < size; i++) {
                            divorceReasonLabels[i] = tagJsonArray.optInt(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                modifiedValues.putAll(values);
            }
            // The form item is refreshed even when the event carries no values.
            profileItemsView.bindItem(event);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        showSnackbar(getString(R.string.photo_error));
    }

    @Override
    public void takeSuccess(TResult result) {
        // The path is stored before the superclass handles the result, because onPhotosUploaded
        // reads it as the new picture's URL.
        capturedPath = result.getImage().getPath();
        super.takeSuccess(result);
    }
}
