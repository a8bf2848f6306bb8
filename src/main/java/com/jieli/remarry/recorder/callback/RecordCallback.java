/*
 * Outcomes of one recording: max duration reached, finished with audio data, too short, or start
 * failed.
 */
package com.jieli.remarry.recorder.callback;

/**
 * 录音回调
 * */

public interface RecordCallback {

    void onMaxDurationReached();

    void onRecordFinished(byte[] amr, long time, String fileName, String filePath);

    void onRecordTooShort();

    void onRecordStartFailed();
}
