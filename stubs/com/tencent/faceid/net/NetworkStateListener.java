// Stand-in for the Face-ID SDK's NetworkStateListener: the steps of one NetworkTask.
package com.tencent.faceid.net;

import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.FaceIdResult;

public interface NetworkStateListener<T extends FaceIdResult> {

    void onSend(RequestMessage requestMessage);

    void onRetry(RequestMessage requestMessage, int retryTimes);

    void onFail(RequestMessage requestMessage, ServerException e);

    void onCancel(RequestMessage requestMessage, boolean cancelled);

    void onResponse(RequestMessage requestMessage, T result);

    void onHttpFail(RequestMessage requestMessage, int code, String message);
}
