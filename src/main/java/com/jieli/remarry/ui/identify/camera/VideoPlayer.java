/*
 * Plays one recorded video on a looping MediaPlayer bound to a SurfaceView. The MediaPlayer exists
 * only while the surface does: surfaceCreated builds it and loads any path waiting in pendingPath.
 * surfaceDestroyed releases it and puts the current path back into pendingPath. Because of this,
 * setVideoPath works before or after the surface appears, and the video is reloaded after the
 * surface is recreated.
 */
package com.jieli.remarry.ui.identify.camera;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

public class VideoPlayer implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private SurfaceHolder holder;

    private MediaPlayer mediaPlayer;

    /**
     * Path still waiting to be loaded once a MediaPlayer exists; cleared after the load has been
     * attempted.
     */
    private String pendingPath;

    /**
     * Last accepted path, kept so the video can be reloaded after the surface is destroyed.
     */
    private String videoPath;

    public VideoPlayer(SurfaceView surfaceView) {
        this.holder = surfaceView.getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Starts or resumes only if a player exists and is not already playing; errors are printed,
     * not thrown.
     */
    public void play() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores empty paths and files that do not exist. With a live player the file is loaded
     * synchronously at once; otherwise it waits in pendingPath for surfaceCreated.
     */
    public void setVideoPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                pendingPath = path;
                videoPath = path;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDisplay(holder);
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pendingPath = null;
                }
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Acts only while playing, so a paused player keeps its loaded file.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        holder.setFixedSize(videoWidth, videoHeight);
        mp.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDisplay(VideoPlayer.this.holder);
            mediaPlayer.setLooping(true);
            if (pendingPath != null) {
                mediaPlayer.setDataSource(pendingPath);
                mediaPlayer.prepare();
                pendingPath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            pendingPath = videoPath;
            release();
        }
    }
}
