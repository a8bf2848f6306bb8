/*
 * Receives a fetched signature, then uploads a local file to the given bucket path.
 */
package com.jieli.remarry.util.upload;

import com.jieli.remarry.entity.UploadSignEntity;

public interface UploadCallback {

    void onSignReady(UploadSignEntity entity);

    void uploadFile(String bucket,String sign,String cosPath,String srcPath);
}
