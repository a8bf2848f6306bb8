/*
 * Reports a multi-file upload's file-count and byte progress, then its successful and failed
 * paths.
 */
package com.jieli.remarry.util.upload;

import java.util.List;

public interface MultiUploadListener {

    void onCountProgress(int finishedFile, int totalFile);

    void onByteProgress(long finishedBytes, long totalBytes);

    void onComplete(List<String> successFiles, List<String> errorFiles);
}
