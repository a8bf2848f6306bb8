/*
 * Lets the user edit a photo list: add photos from the camera or the album, delete them, view them
 * large, and choose the avatar. The list comes from the photos extra. Edits are kept as three
 * deltas (addedPictures, removedPictures and a changed avatar id) that hasChanges checks and
 * submitResult returns through setResult. When an avatar is present it stays at index 0, and new
 * photos go just after it. initListeners must find the grid before initViews builds the adapter,
 * and initOthers uses that adapter.
 */
package com.jieli.remarry.ui.info_modify;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.activity.PhotoUploadActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.dialog.AlbumSelectDialog;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.dialog.PicClickDialog;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.ui.info_modify.photogrid.PhotoGridAdapter;
import com.jieli.remarry.ui.thirdparty.PhotoPreviewActivity;
import com.jieli.remarry.util.LogReporter;
import com.jph.takephoto.model.TResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PicturesActivity extends PhotoUploadActivity implements View.OnClickListener {
    /**
     * Passed to the adapter and edited in place, so every edit is followed by
     * notifyDataSetChanged.
     */
    private volatile List<Picture> pictures;
    /**
     * removedPictures holds deleted pictures that came with the original list, and addedPictures
     * holds uploads from this session that were not deleted; a picture is never in both.
     */
    private List<Picture> removedPictures, addedPictures;

    private RecyclerView photoGrid;
    private PhotoGridAdapter photoAdapter;

    private AlbumSelectDialog photoSourceDialog;
    private PicClickDialog actionDialog;
    private CommonDialog exitDialog;

    /**
     * -1 means no avatar. originalAvatarId is fixed at load, while avatarPictureId follows
     * onSetAvatar.
     */
    private int originalAvatarId = -1;
    private int avatarPictureId = -1;
    /**
     * Local path of the last taken image, set in takeSuccess and used as the display URL for the
     * next upload.
     */
    private String takenPhotoPath;

    /**
     * Example: with avatar id 5 at load, choosing 9 gives true; choosing 5 again, with no adds or
     * deletes, gives false.
     */
    private boolean hasChanges() {
        return !addedPictures.isEmpty() || !removedPictures.isEmpty()
                || avatarPictureId != originalAvatarId;
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    public void initData() {
        // Unchecked cast of the photos extra; a missing extra becomes an empty list. Avatar ids
        // are read only when index 0 is flagged isAvatar.
        pictures = (List<Picture>) getIntent().getSerializableExtra("photos");
        if (pictures != null) {
            if (pictures.size() > 0 && pictures.get(0).isAvatar) {
                originalAvatarId = avatarPictureId = pictures.get(0).pictureId;
            }
        } else {
            pictures = new ArrayList<>();
        }
        addedPictures = new ArrayList<>();
        removedPictures = new ArrayList<>();
    }

    @Override
    public void initListeners() {
        photoGrid = (RecyclerView) findView(R.id.photo_grid_view);
    }

    @Override
    public void initViews() {
        setBackIcon(R.mipmap.icon_back, this);
        setTitle(R.string.photo);
        setOperationText(R.string.save, this);
        setOperationTextColor(R.color.app_base_color);

        // A 4-column grid, matching the adapter's column argument; the adapter gets the same list
        // this activity changes.
        photoAdapter = new PhotoGridAdapter(this, pictures, 4);
        photoAdapter.setDisplayMode(0);
        photoAdapter.setLimit(1, 0);
        photoGrid.setLayoutManager(new GridLayoutManager(this, 4));
        photoGrid.setAdapter(photoAdapter);
    }

    @Override
    public void initOthers() {
        photoAdapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(final List<Picture> pictureList, Picture picture, final int pos) {
                showPictureActions(picture.isAvatar, pictureList, pos);
            }

            @Override
            public void onUploadClick() {
                LogReporter.sendViewLog(PicturesActivity.this, 4022);
                // Caps the list at 30 pictures, existing ones included: with 29 the source dialog
                // opens, with 30 a toast appears.
                if (pictures.size() < 30) {
                    bindViews();
                } else {
                    showLongToastRes(R.string.max_photo_count_is_30);
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    private void showPictureActions(boolean isAvatar, final List<Picture> pictureList, final int position) {
        // A null list or an out-of-range position is ignored.
        if (pictureList == null ||
                position < 0 ||
                position >= pictureList.size()) {
            return;
        }
        final Picture picture = pictureList.get(position);
        // One dialog is reused. Its listener is replaced on every call so the callbacks capture
        // this call's list and position.
        if (actionDialog == null) {
            actionDialog = new PicClickDialog(this);
        }
        actionDialog.setListener(new PicClickDialog.PicClickListener() {
            @Override
            public void onDelete() {
                LogReporter.sendViewLog(PicturesActivity.this, 4019);
                Picture removed = pictureList.get(position);
                // Each removal of a saved photo is recorded once; a photo added in this session
                // only leaves addedPictures.
                if (addedPictures.contains(removed)) { // 上次添加后，再删除
                    addedPictures.remove(removed);
                } else if (!removedPictures.contains(removed)) { // 删除
                    removedPictures.add(removed);
                }
                pictures.remove(removed);
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onViewLarge() {
                // Shifts the index into pictures when pictureList starts with the upload tile, so
                // position 3 becomes 2.
                int current = position;
                if (TextUtils.isEmpty(pictureList.get(0).pictureUrl)) { // 第一个是上传图标
                    current -= 1;
                }
                Intent intent = new Intent(PicturesActivity.this, PhotoPreviewActivity.class);
                intent.putExtra("photos", (Serializable) pictures);
                intent.putExtra("pos", current);
                startActivity(intent);
            }

            @Override
            public void onChangeAvatar() {
            }

            @Override
            public void onSetAvatar() {
                LogReporter.sendViewLog(PicturesActivity.this, 4016);
                // Index 0 is the avatar slot, so choosing it changes nothing.
                if (position == 0) {
                    return;
                }
                Picture toAvatar = pictures.get(position);
                if (toAvatar.pictureId == 0) { // 标记为不可操作
                    return;
                }
                if (!toAvatar.allowAvatar) { // 标记为不可操作
                    return;
                }
                // Marks the new avatar, lets the old one be chosen again, then swaps them so the
                // avatar sits at index 0. Example: [A(avatar), B, C] with C chosen gives
                // [C(avatar), B, A].
                avatarPictureId = toAvatar.pictureId;
                toAvatar.isAvatar = true;
                Picture old = pictures.get(0);
                old.isAvatar = false;
                old.allowAvatar = true;
                Collections.swap(pictures, 0, position);
                photoAdapter.notifyDataSetChanged();
            }
        });
        // Options are adjusted after show(). For the avatar, delete and set-avatar are hidden;
        // otherwise updateOptions gets whether the picture lacks a URL, and set-avatar follows
        // allowAvatar.
        actionDialog.show();
        if (isAvatar) { // 如果是头像，只能换
            actionDialog.setDeleteVisible(false);
            actionDialog.setAvatarVisible(false);
        } else { // 非头像，都可以做操作
            actionDialog.updateOptions(false,
                    TextUtils.isEmpty(picture.pictureUrl));
            actionDialog.setAvatarVisible(picture.allowAvatar);
        }
    }

    @Override
    public boolean shouldSavePicNames() {
        return false;
    }

    private void bindViews() {
        // The source dialog and its listener are created once and reused, and it is shown only if
        // it is not already showing, so repeated taps don't stack it.
        if (photoSourceDialog == null) {
            photoSourceDialog = new AlbumSelectDialog(this);
            photoSourceDialog.setListener(new AlbumSelectDialog.AlbumSelectListener() {
                @Override
                public void onTakePhoto() {
                    // The capture file is named by the current milliseconds, so it gets a new name
                    // each millisecond.
                    String fileName = System.currentTimeMillis() + ".jpeg";
                    captureWithCrop(fileName);
                }

                @Override
                public void onFromAlbum() {
                    pickFromDocuments();
                }
            });
        }
        if (!photoSourceDialog.isShowing()) {
            photoSourceDialog.show();
        }
    }

    /**
     * Builds the new picture from the local path saved in takeSuccess and the name returned by the
     * upload. It goes after the avatar, or at the front when there is none. Example: [A(avatar),
     * B] becomes [A, new, B], and [B, C] becomes [new, B, C].
     */
    @Override
    public void onPhotosUploaded(String unUsedUrl, String fileName, String returnedName) {
        Picture first = new Picture();
        first.pictureUrl = takenPhotoPath; // 展示本地图片
        first.uploadFileName = returnedName; // 用返回图片上传
        first.auditStatus = 0;
        addedPictures.add(first);

        boolean add2First = pictures.isEmpty() || !pictures.get(0).isAvatar;
        pictures.add(add2First ? 0 : 1, first);
        // View.post queues the refresh on the main thread's message queue.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                photoAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onUploadSuccess() {
        dismissLoadingDialog();
    }

    @Override
    protected void showSnackbar(String content) {
        Snackbar.make(getWindow().getDecorView(), content, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes need confirmation; otherwise the screen closes with RESULT_CANCELED.
        if (hasChanges()) {
            showExitConfirm();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the tap to GrowingIO before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_operation:
                // Saving with no changes only shows a snackbar and keeps the screen open.
                if (hasChanges()) {
                    submitResult();
                } else {
                    showSnackbar(getString(R.string.modify_nothing));
                }
                break;
        }
    }

    private void showExitConfirm() {
        // Built once. Confirming discards the edits with RESULT_CANCELED, and cancelling keeps the
        // screen.
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this,
                    getString(R.string.tips),
                    getString(R.string.sure_to_leave_title));
            exitDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void submitResult() {
        // Only the changed parts go into the result: toAvatarPicId when the avatar changed, and
        // addPicUrls and removePicIds, which hold whole Picture objects rather than bare URLs or
        // ids.
        Intent data = new Intent();
        if (avatarPictureId != originalAvatarId) {
            data.putExtra("toAvatarPicId", avatarPictureId);
        }
        if (!addedPictures.isEmpty()) {
            data.putExtra("addPicUrls", (Serializable) addedPictures);
        }
        if (!removedPictures.isEmpty()) {
            data.putExtra("removePicIds", (Serializable) removedPictures);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void takeSuccess(TResult result) {
        // The path is stored before calling super, because onPhotosUploaded reads it for display.
        takenPhotoPath = result.getImage().getPath();
        super.takeSuccess(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_layout);
    }
}
