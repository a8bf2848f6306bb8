/*
 * Offers two ways to pick a profile photo, from documents or from the camera, and handles the
 * upload result. Picking, capturing and uploading come from AbsProfileFragment. When an upload
 * reports back, onUploadResult puts the returned file name in extraProfile.photos and hands the
 * whole profile to profileActivity.save.
 */
package com.jieli.remarry.ui.profile.extra;

import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;

public class UploadAvatarFragment extends AbsProfileFragment implements View.OnClickListener {
    private Button albumButton;
    private Button cameraButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_avatar_layout;
    }

    @Override
    public void onUploadResult(String fileId, String fileName, String url) {
        super.onUploadResult(fileId, fileName, url);
        // The file name, rather than the id or url, is what goes into the profile.
        extraProfile.photos = fileName;
        // Without a profileActivity, the name is kept in extraProfile but the profile is not
        // saved.
        if (profileActivity != null) {
            profileActivity.save(extraProfile);
        }
    }

    @Override
    public boolean isServerSaveEnabled() {
        return false;
    }

    @Override
    protected void showSubmitSuccess() {
        // Clears the loading dialog before the success toast.
        dismissLoadingDialog();
        showLongToastRes(R.string.upload_success);
    }

    @Override
    public void initViews() {
        LogReporter.sendViewLog(getActivity(), 1040);
    }

    @Override
    public void initData() {
        albumButton = (Button) findView(R.id.btn_from_album);
        cameraButton = (Button) findView(R.id.btn_from_camera);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {
        // Uses the buttons that initData looked up, so the lookups must already have run.
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_from_album:
                pickFromDocuments();
                break;
            case R.id.btn_from_camera:
                // Names the capture after the current time in milliseconds, so each shot gets a
                // fresh file name ending in .jpeg.
                capturePhoto(System.currentTimeMillis() + ".jpeg");
                break;
        }
    }
}
