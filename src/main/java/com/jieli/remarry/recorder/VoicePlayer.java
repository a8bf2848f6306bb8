/*
 * Plays local audio files with one MediaPlayer, driven through a handler on the main looper.
 * Callers send message 1 with a PlayRequest to start, or 2, 3 and 4 to stop, resume and pause;
 * handleMessage installs the request's callback and dispatches to the private methods, so each
 * handled command and its callbacks run on the main thread. The playing flag is kept apart from
 * MediaPlayer state and is what isPlaying reports. release frees the MediaPlayer, and the next
 * start creates a new one.
 */
package com.jieli.remarry.recorder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.remarry.recorder.callback.PlaybackCallback;

import java.io.File;
import java.io.FileInputStream;

/**
 * 音频播放器
 */
public class VoicePlayer {
    private PlayerHandler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Listener of the current request; replaced on each start message and cleared on stop, error
     * and release.
     */
    private PlaybackCallback callback;
    /**
     * True from the start of setup until completion, stop, pause, error or release; an early
     * return for a missing file leaves it unchanged.
     */
    private boolean playing = false;

    public VoicePlayer() {
        handler = new PlayerHandler(Looper.getMainLooper());
    }

    /**
     * An empty path or a missing file reports onProgress(1) and returns without touching
     * MediaPlayer or the playing flag.
     */
    private void startPlayback(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onProgress(1);
            }
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            if (callback != null) {
                callback.onProgress(1);
            }
            return;
        }
        try {
            playing = true;
            FileInputStream inputStream;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // If a clip is still playing it is stopped and the player replaced; callback already
            // holds the new request's listener, so that listener gets this onComplete before its
            // own clip starts.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (callback != null) {
                    callback.onComplete();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            // reset returns the player to its idle state so a new data source can be set after any
            // previous clip.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The stream is closed right after setDataSource returns, since the player no longer
            // needs the caller's descriptor then.
            inputStream = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(inputStream.getFD());
            } finally {
                inputStream.close();
            }
            // prepare blocks on the main thread; the duration in milliseconds then goes to
            // onPosition before playback starts.
            mediaPlayer.prepare();
            if (callback != null) {
                callback.onPosition((long) mediaPlayer.getDuration());
            }
            mediaPlayer.start();
            // On natural completion the player is stopped and reset but kept for reuse, the
            // listener gets onComplete and playing becomes false; callback is not cleared here.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.reset();
                    if (callback != null) {
                        callback.onComplete();
                    }
                    playing = false;
                }
            });
        } catch (Exception e) {
            // Any failure during setup or start notifies onComplete, then drops the callback so no
            // later command reports to it.
            e.printStackTrace();
            if (callback != null) {
                callback.onComplete();
            }
            callback = null;
            playing = false;
        }
    }

    /**
     * Notifies and clears the callback only if audio was actually playing; playing is cleared
     * either way.
     */
    private void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (callback != null) {
                callback.onComplete();
                callback = null;
            }
        }
        playing = false;
    }

    /**
     * A paused clip counts as not playing, so VoiceManager will start a newly downloaded clip over
     * it.
     */
    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (callback != null) {
                callback.onPause();
            }
        }
        playing = false;
    }

    /**
     * Restarts only a player that is not playing and then reports onStart; playing becomes true
     * even when nothing changed.
     */
    private void resumePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (callback != null) {
                callback.onStart();
            }
        }
        playing = true;
    }

    /**
     * Bound to the looper it is given, the main looper here, so commands run one at a time in
     * arrival order.
     */
    class PlayerHandler extends Handler {
        PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown what values are ignored.
            switch (msg.what) {
                // 开始播放
                case 1:
                    // For what 1, obj is cast to PlayRequest; the callback is installed before
                    // startPlayback so every report of this start reaches it.
                    PlayRequest request = (PlayRequest) msg.obj;
                    callback = request.callback;
                    startPlayback(request.path);
                    break;

                // 停止播放
                case 2:
                    stopPlayback();
                    break;

                // 继续播放
                case 3:
                    resumePlayback();
                    break;

                // 暂停播放
                case 4:
                    pausePlayback();
                    break;
            }
        }
    }

    /**
     * Exposed so VoiceManager can send commands; messages are the only route to the private
     * control methods.
     */
    public PlayerHandler getHandler() {
        return handler;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Called directly rather than through the handler, so it runs on the caller's thread;
     * afterwards mediaPlayer is null and the next start creates a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        callback = null;
        playing = false;
    }
}
