/*
 * Upload callback that is handed a failure message instead of a flag.
 */
package com.jieli.remarry.util.upload;

public interface SingleUploadListener extends UploadCallback {

    void onError(String message);
}
