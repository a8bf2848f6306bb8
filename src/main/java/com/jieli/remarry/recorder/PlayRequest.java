/*
 * Pairs a file path with the listener for its playback; VoicePlayer's handler reads both when it
 * receives start message 1.
 */
package com.jieli.remarry.recorder;

import com.jieli.remarry.recorder.callback.PlaybackCallback;

/**
 * 播放请求实体类
 */
public class PlayRequest {
    public String path;
    public PlaybackCallback callback;

    public PlayRequest(String path, PlaybackCallback callback) {
        this.path = path;
        this.callback = callback;
    }
}
