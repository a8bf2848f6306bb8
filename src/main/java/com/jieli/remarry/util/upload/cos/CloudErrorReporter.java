/*
 * Reports a failed upload to the server, then tells the upload's callback that it failed, whatever
 * the report's outcome. Each of the three response branches does the same dispatch. A
 * SingleUploadListener gets the upload's message, a ResultListener gets false, and any other
 * callback hears nothing. Batch completion is accepted and ignored.
 */
package com.jieli.remarry.util.upload.cos;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ReportService;
import com.jieli.remarry.util.upload.BatchUploader;
import com.jieli.remarry.util.upload.ResultListener;
import com.jieli.remarry.util.upload.SingleUploadListener;
import com.jieli.remarry.util.upload.UploadCallback;

import java.util.List;

public class CloudErrorReporter implements BatchUploader {

    /**
     * Does nothing with the completed list, so no finished event is posted from here.
     */
    @Override
    public void onBatchComplete(Context context, UploadCallback callback, List<String> successFileList) {
    }

    @Override
    public void reportError(Context context, UploadCallback callback,int code, String message) {
        // For code 5 and message "timeout" the report text is errorCode=5|errorMsg=timeout.
        final String msg = "errorCode="+code+"|errorMsg="+message;
        RequestExecutor.execute(RetrofitClient.create2(context,ReportService.class)
                        .reportQCloudError(msg),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
                    @Override
                    public void onSuccess(ZAResponse<Void> response) {
                        // SingleUploadListener is tested first. SingleFileUploader implements it,
                        // while MultiFileUploader is a ResultListener and gets onResult(false),
                        // which counts its file as done.
                        if (callback instanceof SingleUploadListener){
                            ((SingleUploadListener) callback).onError(message);
                        } else if (callback instanceof ResultListener) {
                            ((ResultListener) callback).onResult(false);
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Like the other paths, this passes the upload's own message.
                        if (callback instanceof SingleUploadListener){
                            ((SingleUploadListener) callback).onError(message);
                        } else if (callback instanceof ResultListener) {
                            ((ResultListener) callback).onResult(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback instanceof SingleUploadListener){
                            ((SingleUploadListener) callback).onError(message);
                        } else if (callback instanceof ResultListener) {
                            ((ResultListener) callback).onResult(false);
                        }
                    }
                }));
    }
}
