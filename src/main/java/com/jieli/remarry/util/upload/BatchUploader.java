/*
 * Hook an uploader calls when a file fails or when all its uploads complete.
 */
package com.jieli.remarry.util.upload;

import android.content.Context;

import java.util.List;

public interface BatchUploader {
    void reportError(Context context,UploadCallback callback,int code,String message);

    void onBatchComplete(Context context, UploadCallback callback, List<String> successFileList);
}
