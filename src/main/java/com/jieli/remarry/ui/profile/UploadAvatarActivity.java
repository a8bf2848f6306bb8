/*
 * Lets the user choose an avatar from the album or take a new photo, leaving picking, cropping and
 * upload to PhotoUploadActivity. The buttons are looked up in initListeners and wired in
 * initOthers, so that order is required. After a successful upload, bindViews routes by intent
 * extras. The recommend-card entry logs and closes. The edit-profile entry opens
 * UserInfoModifyActivity. Any other entry logs and closes. The back and skip views close the
 * screen without uploading.
 */
package com.jieli.remarry.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.activity.PhotoUploadActivity;
import com.jieli.remarry.ui.info_modify.UserInfoModifyActivity;
import com.jieli.remarry.util.LogReporter;

public class UploadAvatarActivity extends PhotoUploadActivity implements View.OnClickListener {

    private Button albumButton, cameraButton;

    @Override
    public void initData() {
        setHeaderBackgroundColor(R.color.white);
        setBackIcon(R.mipmap.icon_back, this);
        setOperationText(R.string.skip, this);
        setOperationTextColor(R.color.color_606060);

        // A view log is sent once, when the screen's data is initialised.
        LogReporter.sendViewLog(this, 1040);
    }

    @Override
    public void initListeners() {
        // Only the lookups happen here; the click listeners are attached later in initOthers,
        // which relies on these fields being set.
        albumButton = (Button) findView(R.id.btn_from_album);
        cameraButton = (Button) findView(R.id.btn_from_camera);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initOthers() {
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    public boolean shouldSavePicNames() {
        return true;
    }

    @Override
    public void onUploadSuccess() {
        super.onUploadSuccess();
        // Routing runs only after the base class has handled the successful upload.
        bindViews();
    }

    /**
     * The recommend-card extra is checked first, so if both flags are set, that path wins and the
     * screen closes.
     */
    public void bindViews() {
        /**
         * 1.推荐卡片的上传头像 finish()
         * 2.编辑资料中的入口 打开 UserInfoModifyActivity
         * 3.其他入口 finish()
         */
        if (getIntent().getBooleanExtra("is_from_recommend_card_photo", false)) {
            LogReporter.sendViewLog(this, 1074);
            super.finish();
        } else if (getIntent().getBooleanExtra("is_from_me_edit_btn", false)) {
            Intent intent = new Intent(this, UserInfoModifyActivity.class);
            // On the edit-profile path this activity is not finished, so it stays beneath the
            // opened screen.
            startActivityWithAnim(intent);
        } else {
            LogReporter.sendViewLog(this, 1071);
            super.finish();
        }
    }


    @Override
    public void onBackPressed() {
        // The back key closes the screen directly, like the back and skip views, without routing
        // through bindViews.
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_back:
            case R.id.rl_operation:
                super.finish();
                break;
            case R.id.btn_from_album:
                pickFromDocuments();
                break;
            case R.id.btn_from_camera:
                // The file name comes from the current milliseconds, so each capture gets a
                // distinct name unless two happen within the same millisecond.
                captureWithCrop(System.currentTimeMillis() + ".jpeg");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_avatar_layout);
    }

}
