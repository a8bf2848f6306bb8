/*
 * Receives one upload's byte progress, its completion or its failure message.
 */
package com.jieli.remarry.util.upload;

public interface BatchUploadListener {

    void onFinished();

    void onProgress(long progress, long total);

    void onError(String message);
}
