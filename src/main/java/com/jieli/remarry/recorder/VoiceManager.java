/*
 * Coordinates voice recording, playback and download caching behind one lazily created instance
 * that owns a VoiceRecorder and a VoicePlayer. play chooses between a local file, an already
 * cached download and a fresh download; it records the requested path and callback so that when
 * VoiceDownloader finishes, downloadCallback starts playback only if that path is still the
 * current request and nothing is playing. Recording and playback commands go as Messages to the
 * recorder's and player's handlers instead of direct calls. release tears both down and clears the
 * instance, so the next getInstance builds new ones.
 */
package com.jieli.remarry.recorder;

import android.os.Message;
import android.text.TextUtils;

import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.config.AppStorage;
import com.jieli.remarry.recorder.callback.AudioCallback;
import com.jieli.remarry.recorder.callback.PlaybackCallback;
import com.jieli.remarry.recorder.callback.RecordCallback;

import java.io.File;

/**
 * 音频管理器
 */
public class VoiceManager {
    /**
     * A zero-length array serving only as the monitor for getInstance.
     */
    private static final byte[] lock = new byte[0];
    private static VoiceManager instance;
    private VoiceRecorder recorder;
    private VoicePlayer player;
    /**
     * Callback and path of the most recent play call; downloadCallback reads both to route
     * download results.
     */
    private PlaybackCallback callback;
    private String currentPath;
    /**
     * Receives results from VoiceDownloader on its pool threads.
     */
    private AudioCallback downloadCallback = new AudioCallback() {
        @Override
        public void onStateChanged(final int state) {
            if (callback != null) {
                // Posts to the recorder's handler so the caller's onProgress runs on that
                // handler's thread instead of the download thread; the state number is passed
                // through unchanged.
                recorder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(state);
                    }
                });
            }
        }

        @Override
        public void onFileSaved(String onlinePath, String filePath) {
            if (downloadCallback == null) {
                return;
            }
            // Ignores downloads that finish when no play request has been recorded.
            if (TextUtils.isEmpty(currentPath)) {
                return;
            }
            // Does not cut into a clip that is already playing.
            if (player.isPlaying()) {
                return;
            }

            // Plays the file only if it is the clip requested most recently. Example: play(A) then
            // play(B) before A arrives, and A's result is kept on disk but not played.
            if (onlinePath.equals(currentPath)) {
                startPlayback(filePath, callback);
            }
        }
    };

    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends message 1 with a PlayRequest to the player's handler, so MediaPlayer work happens on
     * the main looper even when called from a download thread.
     */
    private void startPlayback(String filePath, PlaybackCallback callback) {
        PlayRequest request = new PlayRequest(filePath, callback);
        // 1: 开始播放
        Message message = player.getHandler().obtainMessage(1);
        message.obj = request;
        message.sendToTarget();
    }

    /**
     * Recorder and player are created once per manager; after release a new manager must be
     * obtained to get working ones.
     */
    private VoiceManager() {
        initialize();
    }

    private void initialize() {
        recorder = new VoiceRecorder();
        player = new VoicePlayer();
    }

    /**
     * Sends message 1 with the callback as obj to the recorder's handler, which carries out the
     * recording.
     */
    public void sendRecorderEvent(RecordCallback callback) {
        Message message = recorder.getHandler().obtainMessage(1);
        message.obj = callback;
        message.sendToTarget();
    }

    /**
     * An empty path reports progress 1 to the callback right away and leaves currentPath and the
     * stored callback unchanged.
     */
    public void play(final String path, PlaybackCallback callback) {
        if (TextUtils.isEmpty(path)) {
            callback.onProgress(1);
            return;
        }
        // Stored before branching so downloadCallback can later recognise this request and report
        // to this callback.
        this.currentPath = path;
        this.callback = callback;
        // Any path starting with "http" is treated as remote and checked against the cache by file
        // name; other paths are played as local files.
        if (path.startsWith("http")) {
            boolean isDownloaded = isDownloaded(path);
            if (isDownloaded) {
                startPlayback(getLocalPath(path), callback);
            } else {
                // Registering on every call makes this manager the downloader's current listener.
                VoiceDownloader.getInstance().setCallback(downloadCallback);
                VoiceDownloader.getInstance().enqueueDownload(path);
            }
        } else {
            startPlayback(path, callback);
        }
    }

    /**
     * Checks for a cached copy named after the last path segment; empty paths and paths without a
     * slash count as not downloaded.
     */
    public boolean isDownloaded(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int index = path.lastIndexOf("/");
        if (index == -1) {
            return false;
        }
        String fileName = path.substring(index + 1);
        File file = new File(getVoiceDir() + fileName);
        return file.exists();
    }

    /**
     * Has no empty check: a path without a slash gives lastIndexOf -1, so the whole string becomes
     * the file name, e.g. "b.amr" maps to getVoiceDir() plus "b.amr".
     */
    public String getLocalPath(String path) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        return new File(getVoiceDir() + fileName).getAbsolutePath();
    }

    /**
     * Reflects the player's own flag, which changes only when its handler processes messages, so
     * it can lag just after play or stopPlayback.
     */
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * The trailing slash lets callers append a file name directly; VoiceDownloader writes into
     * this same directory.
     */
    public String getVoiceDir() {
        return AppStorage.appDirectory + "/voice/";
    }

    /**
     * Deletes every cached voice file; VoiceDownloader recreates the directory on its next
     * download.
     */
    public void clearCache() {
        FileUtils.deleteDirectory(new File(getVoiceDir()));
    }

    public long getCacheSize() {
        return FileUtils.getDirectorySize(new File(getVoiceDir()));
    }

    /**
     * Sends message 2 to the recorder's handler; the stop happens when that handler processes it.
     */
    public void stopRecording() {
        Message message = recorder.getHandler().obtainMessage(2);
        message.sendToTarget();
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    /**
     * Queued on the main looper, so playback stops only after messages already queued, such as a
     * pending start, are handled.
     */
    public void stopPlayback() {
        // 2: 停止播放
        player.getHandler().sendEmptyMessage(2);
    }

    /**
     * Releases recorder and player directly on the caller's thread and clears the singleton, so a
     * later getInstance constructs a fresh manager.
     */
    public void release() {
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
        instance = null;
    }
}
