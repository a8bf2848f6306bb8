/*
 * Plays a looping video behind a login button and a register button, and opens the matching screen
 * when one is tapped. The SurfaceView's holder callback controls the MediaPlayer. surfaceCreated
 * builds and prepares it, onPrepared sizes the surface and starts playback, and surfaceDestroyed
 * releases it. onResume and onPause only start or pause a player that already exists. initOthers
 * relies on initListeners having run first, because it uses the views looked up there.
 */
package com.jieli.remarry.ui.register_login;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.register_login.base.BaseLoginActivity;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;
import com.jieli.remarry.ui.register_login.module_register.RegisterActivity;
import com.jieli.remarry.util.LogReporter;

import java.io.IOException;

public class EntranceActivity extends BaseLoginActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    private Button registerButton,loginButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Null before the surface is created, after a failed prepare and after releaseVideo, so every
     * method that touches it checks for null first.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface has not been created yet, the player is null and this does nothing;
        // playback then starts from onPrepared instead.
        playVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public boolean shouldHideHeader() {
        return true;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        // The views are looked up here rather than in initViews, and initOthers depends on them
        // being set.
        loginButton = (Button) findView(R.id.login_btn);
        registerButton = (Button) findView(R.id.register_btn);
        surfaceView= (SurfaceView) findView(R.id.surface_view);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initOthers() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        // Registering this callback is what creates and releases the player, following the
        // surface's lifecycle.
        surfaceHolder.addCallback(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Passes the click on to the base class hook before handling the click here.
        super.onClick(v);
        switch (v.getId()){
            case R.id.login_btn:
                LogReporter.sendViewLog(this,1002);
                openLogin();
                break;
            case R.id.register_btn:
                LogReporter.sendViewLog(this,1001);
                openRegister();
                break;
        }

    }

    private void openRegister() {
        Intent intent=new Intent(this,RegisterActivity.class);
        startActivityWithAnim(intent, R.anim.slide_in_bottom, R.anim.fade_out);
    }

    private void openLogin() {
        Intent intent=new Intent(this,LoginActivity.class);
        startActivityWithAnim(intent, R.anim.slide_in_bottom, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_layout);
    }


    /**
     * Starts only a player that exists and is not already playing, so calling this again while the
     * video runs has no effect.
     */
    public void playVideo() {
        try {
            if (mediaPlayer!=null&&!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    public void pauseVideo() {
        if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }


    /**
     * Stops and releases the player, then nulls the field so later play, pause or release calls
     * skip it.
     */
    public void releaseVideo() {
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        // If either dimension is 0, the surface is not resized and playback is not started here.
        if (videoWidth != 0 && videoHeight != 0) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
            mp.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built each time the surface is created, for example when the screen
        // returns after surfaceDestroyed released the previous one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setDisplay(holder);
        // Looping keeps the background video running without a completion handler.
        mediaPlayer.setLooping(true);
        final Uri videoURI = Uri.parse("android.resource://" + getPackageName() + "");
        try {
            mediaPlayer.setDataSource(getActivity(), videoURI);
            // prepare blocks until the source is ready; on IOException the player is released and
            // nulled so play and pause skip it.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player's release is tied to the surface going away, not to onPause, which only
        // pauses it.
        if (mediaPlayer != null) {
            releaseVideo();
        }
    }

}
