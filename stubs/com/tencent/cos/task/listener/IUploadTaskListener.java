// Stand-in for the Tencent COS SDK's IUploadTaskListener: byte progress and the outcome of an
// upload.
package com.tencent.cos.task.listener;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;

public interface IUploadTaskListener {

    void onSuccess(COSRequest request, COSResult result);

    void onFailed(COSRequest request, COSResult result);

    void onProgress(COSRequest request, long progress, long total);

    void onCancel(COSRequest request, COSResult result);
}
