/*
 * Events a voice playback reports: start, progress, position, completion and pause.
 */
package com.jieli.remarry.recorder.callback;

/**
 * 语音播放回调
 *
 */
public interface PlaybackCallback {

    void onStart();

    void onProgress(int progress);

    void onPosition(long position);

    void onComplete();

    void onPause();
}
