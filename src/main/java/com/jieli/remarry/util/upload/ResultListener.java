/*
 * Upload callback that also learns, per file, whether the file succeeded.
 */
package com.jieli.remarry.util.upload;

public interface ResultListener extends UploadCallback {

    void onResult(boolean isSuccess);
}
