package com.jieli.remarry.recorder.callback;

/**
 * 声音录制回调
 */
public interface AudioCallback {

    /**
     * @param state
     * @desp 话筒状态变化回调
     */
    void onStateChanged(int state);

    /**
     * 录制完成回调
     *
     * @param path     文件路径
     * @param fileName 文件名
     */
    void onFileSaved(String path, String fileName);

}
