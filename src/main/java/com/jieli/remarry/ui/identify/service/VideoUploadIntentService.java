/*
 * Takes the result of an identity check from intent extras and passes it to
 * AuthReportPresenter.uploadVideo. As an IntentService it handles each intent on its worker
 * thread, one at a time. Missing int extras default to 0.
 */
package com.jieli.remarry.ui.identify.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.remarry.ui.identify.auth.AuthReportPresenter;

import java.io.File;

public class VideoUploadIntentService extends IntentService {
    private static final String TAG = VideoUploadIntentService.class.getSimpleName();

    private AuthReportPresenter uploader;


    public VideoUploadIntentService() {
        super(TAG);
        uploader = new AuthReportPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String realName = intent.getStringExtra("real_name");
        String idNo = intent.getStringExtra("id_card");
        int is_living_pass = intent.getIntExtra("live_status", 0);
        int is_verify_pass = intent.getIntExtra("compare_status", 0);
        String errCode = intent.getStringExtra("compare_msg");
        int score = intent.getIntExtra("sim", 0);
        String videoPath = intent.getStringExtra("video_url");
        // Nothing is uploaded when no video path is given or the file is not on disk.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return;
        }
        uploader.uploadVideo(realName, idNo, is_living_pass, is_verify_pass, errCode, score, videoPath);
    }
}
