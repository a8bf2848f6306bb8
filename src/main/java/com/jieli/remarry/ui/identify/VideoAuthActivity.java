/*
 * Records a short front-camera video of the user, plays it back for review and uploads it for face
 * verification with the name and ID number from the intent. The state field drives the flow: 0
 * shows the live preview, 1 marks a take in progress, and 2 swaps to looped playback with
 * record-again and upload buttons. updateViewState applies the visibility for each state.
 * CameraRecorder owns the camera and output file, VideoPlayer plays that file, and
 * FaceVerifyPresenter answers through showError, showRemainingCount and showAuthResult. The
 * handler times each take with message 1 (automatic stop) and message 2 (progress ticks).
 */
package com.jieli.remarry.ui.identify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.event.AccountChangedEvent;
import com.jieli.remarry.event.FaceAuthEvent;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.ui.identify.auth.FaceVerifyPresenter;
import com.jieli.remarry.ui.identify.callback.AuthResultView;
import com.jieli.remarry.ui.identify.camera.CameraRecorder;
import com.jieli.remarry.ui.identify.camera.VideoPlayer;
import com.jieli.remarry.ui.identify.entity.AuthResultEntity;
import com.jieli.remarry.util.LogReporter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频认证
 */
public class VideoAuthActivity extends BaseActivity implements View.OnClickListener,
        CameraRecorder.ErrorListener, AuthResultView {
    private SurfaceView cameraView;//相机预览View
    private SurfaceView playView;//视频播放View
    private ProgressBar recordProgress;//录制的进度
    private ImageView recordButton;//录制按钮
    private ImageView focusFrame;//对焦框
    private TextView readNumView;//朗读数字
    private ImageButton backButton2;//返回按钮

    private CameraRecorder recorder;//相机录制
    private VideoPlayer player;//视频播放
    private boolean isRecording;//录制标记
    private int progress;//进度
    private long recordStartTime;//启动时间
    private String readText;//朗读数字文本

    private int state;//状态
    private View recordLayout;
    private View uploadLayout;

    private Button recordAgainButton;//再次录制按钮
    private CommonBackgroundButton uploadButton;//上传按钮

    private String userName;//需要验证的用户姓名
    private String idCard;//需要验证的用户身份证号码

    private FaceVerifyPresenter presenter;
    /**
     * Gates deleteRecordedFile. It starts true, becomes false after a failed verification so the
     * recorded file is kept when the screen closes, and is set true again on success.
     */
    private boolean recordValid = true;

    /**
     * Both messages are scheduled when recording starts. Message 1 stops a take that is still
     * running. Message 2 adds 100 to progress and reschedules itself every 100 ms until
     * finishRecording removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://录制执行完毕
                    if (isRecording) {//停止录制
                        isRecording = false;
                        finishRecording();
                    }
                    handler.removeMessages(1);
                    break;
                case 2://录制进度显示更新
                    // Ticks start 500 ms after recording begins, so the 55th tick, at about 5900
                    // ms, brings progress to the bar's max of 5500, just before message 1 fires at
                    // 6000 ms.
                    progress += 100;
                    recordProgress.setProgress(progress);
                    handler.sendEmptyMessageDelayed(2, 100);
                    break;
            }
        }
    };

    @Override
    public void initData() {
        //隐藏标题栏
        hideHeader();
        // Both values are passed untouched to startFaceVerify on upload, and either is null if its
        // extra is absent.
        userName = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("id_card");
        presenter = new FaceVerifyPresenter(this, this);
        LogReporter.sendViewLog(this, 7214);
    }

    @Override
    public void showRemainingCount(int count) {
        dismissLoadingDialog();
        if (count == 0) {
            showFailView();
        } else if (count == 1) {
            player.play();
        }
    }

    @Override
    public void showAuthResult(AuthResultEntity entity) {
        dismissLoadingDialog();
        if (entity != null) {
            if (entity.success) {
                recordValid = true;
                final AuthSuccessDialog dialog = new AuthSuccessDialog(this);
                dialog.setCancelable(false);
                dialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        EventBus.getDefault().post(new FaceAuthEvent(true));
                        finish();
                    }
                }, 2000);
                //用户认证通过
                ZAAccount zaAccount = AccountManager.getInstance().getAccount();
                if (zaAccount.identify != null) {
                    zaAccount.identify.status = 1;
                }
                zaAccount.needFillUserInfo = false;
                AccountManager.getInstance().setAccount(zaAccount);
                EventBus.getDefault().post(new AccountChangedEvent());
            } else {
                recordValid = false;
                EventBus.getDefault().post(new FaceAuthEvent(false, entity.code,
                        entity.failReason, entity.remindFaceDetectCount));
                finish();
            }
        }

    }

    @Override
    public void showError(String text) {
        readText = text;
        dismissLoadingDialog();
        readNumView.setText(text);
    }

    @Override
    public void initListeners() {
        cameraView = (SurfaceView) findView(R.id.sv_camera);
        playView = (SurfaceView) findView(R.id.sv_play);
        backButton2 = (ImageButton) findView(R.id.ib_back);
        readNumView = (TextView) findView(R.id.tv_read_num);
        recordButton = (ImageView) findView(R.id.iv_record);
        focusFrame = (ImageView) findView(R.id.iv_focus_frame);
        recordProgress = (ProgressBar) findView(R.id.pb_record);
        recordLayout = findView(R.id.layout_record);
        uploadLayout = findView(R.id.layout_upload);
        recordAgainButton = (Button) findView(R.id.btn_record_again);
        uploadButton = (CommonBackgroundButton) findView(R.id.btn_upload);
    }

    @Override
    public void onError(String error) {
        ToastUtil.showToast(this, R.string.video_permission_forbidden);
        finish();
    }

    @Override
    public void initViews() {
        // Starts in the preview state and caps the progress bar at 5500, matching the tick
        // arithmetic of message 2.
        state = 0;
        recordProgress.setMax(5500);
        // Creating the recorder registers its surface callback, and preview starts when the camera
        // surface reports a change.
        recorder = new CameraRecorder(cameraView, this);
        player = new VideoPlayer(playView);
        updateViewState();
        showDefaultLoading();

        // The auth sign request is delayed by 200 ms behind a loading indicator; onReloadClick
        // repeats it without the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadAuthSign();
            }
        }, 200);


        // Shifts both surfaces so that a 480 dp span is centred. For example, if 480 dp converts
        // to 960 px on a 1080 px wide screen, the margin is (1080 - 960) / 2 = 60 px.
        int left = (RemarryApplication.getInstance().getScreenWidth() - DensityUtils.dp2px(this, 480)) / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
        params.leftMargin = left;
        cameraView.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) playView.getLayoutParams();
        params2.leftMargin = left;
        playView.setLayoutParams(params2);
    }

    @Override
    public void initOthers() {
        recordAgainButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void onReloadClick() {
        showDefaultLoading();
        presenter.loadAuthSign();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回按钮
                finish();
                break;
            case R.id.iv_record://录制按钮
                // Starting a take resets progress and records the start time for the
                // minimum-length check, then prepares and starts the recorder. The stop is
                // scheduled at 6000 ms and the first progress tick at 500 ms.
                if (!isRecording) {//开始录制
                    recordButton.setPressed(true);
                    recordButton.setBackgroundResource(R.drawable.btn_auth_pause);
                    progress = 0;
                    recordStartTime = System.currentTimeMillis();
                    state = 1;
                    isRecording = true;
                    recorder.prepareRecording();
                    recorder.startRecording();
                    handler.sendEmptyMessageDelayed(1, 5500 + 500);
                    handler.sendEmptyMessageDelayed(2, 500);
                } else {//停止录制
                    // A manual stop goes through the same finishRecording path, and removing
                    // message 1 keeps the scheduled stop from running a second time.
                    recordButton.setPressed(false);
                    isRecording = false;
                    finishRecording();
                    handler.removeMessages(1);
                }
                break;
            case R.id.btn_record_again://重新录制
                // Discards the current file (only while recordValid is true) and returns to the
                // recording layout.
                state = 0;
                deleteRecordedFile();
                updateViewState();
                break;
            case R.id.btn_upload://上传
                // Pauses review playback and hands the read text and recorded file path to the
                // presenter. The loading dialog is dismissed by whichever result callback comes
                // back.
                showLoadingDialog(getString(R.string.upload_auth));
                player.pause();
                //开始认证
                presenter.startFaceVerify(readText, recorder.getOutputPath(), idCard, userName);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_auth_video_layout);
    }

    @Override
    protected void onDestroy() {
        // Deletes the last recording on exit unless a failed verification set recordValid to
        // false.
        super.onDestroy();
        deleteRecordedFile();
    }

    /**
     * 删除录制文件
     */
    private void deleteRecordedFile() {
        if (recorder != null) {//删除已经录制文件
            String outputPath = recorder.getOutputPath();
            if (!TextUtils.isEmpty(outputPath) && recordValid) {
                File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In review, only playback is paused. Otherwise a running take is finished, which discards
        // it if it is shorter than one second, and the camera is released.
        if (state == 2) {
            player.pause();
        } else {
            if (isRecording) {//停止录制
                isRecording = false;
                handler.removeMessages(1);
                finishRecording();
            }
            if (recorder != null) {
                recorder.releaseCamera();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes in review, and preview is reopened only while the camera surface is not
        // marked destroyed.
        if (state == 2) {
            player.play();
        }
        if (recorder != null && !recorder.isDestroyed()) {
            recorder.startPreview();
        }
    }

    /**
     * 完成录制，判定时间
     */
    private void finishRecording() {
        // Stops the progress ticks first. A take shorter than 1000 ms is discarded: the file is
        // deleted, the bar is reset and the recorder is cancelled, which restarts preview. For
        // example, a stop 700 ms after start lands here and state stays 1.
        handler.removeMessages(2);
        recordButton.setBackgroundResource(R.drawable.btn_auth_record);
        if (System.currentTimeMillis() - recordStartTime < 1000) {
            ToastUtil.showToast(this, "录制时间太短！");
            deleteRecordedFile();
            progress = 0;
            recordProgress.setProgress(progress);
            if (recorder != null) {
                recorder.cancelRecording();
            }
        } else {
            // A take of at least one second is finalised, and the screen moves to review.
            if (recorder != null) {
                recorder.stopRecording();
            }
            state = 2;
            updateViewState();
        }
    }

    /**
     * 更新视图状态
     */
    private void updateViewState() {
        // States 0 and 1 share the recording layout and stop any playback. State 2 resets the bar,
        // releases the camera, loads the recorded file into the player and fades the playback
        // surface in over 50 ms. The camera surface is hidden only once that fade has ended.
        switch (state) {
            case 0:
            case 1:
                recordLayout.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
                focusFrame.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                if (player != null) {
                    player.stop();
                }
                break;
            case 2:
                progress = 0;
                recordProgress.setProgress(progress);
                recordLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.VISIBLE);
                recorder.releaseCamera();
                focusFrame.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);
                // The player loads the file at once if its surface exists; otherwise it keeps the
                // path until the surface is created.
                player.setVideoPath(recorder.getOutputPath());

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                animation.setDuration(50);
                playView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cameraView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
        }
    }
}
