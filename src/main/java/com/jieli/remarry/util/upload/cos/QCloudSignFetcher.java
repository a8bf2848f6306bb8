/*
 * Asks the server for an upload signature keyed by the file's extension. It then gives the
 * signature to the callback and starts the upload on a new thread. Failures go back by callback
 * type: a SingleUploadListener gets a message and a ResultListener gets false. A multi-file upload
 * therefore counts the file as failed and moves on.
 */
package com.jieli.remarry.util.upload.cos;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.QCloudService;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.util.upload.ResultListener;
import com.jieli.remarry.util.upload.SignProvider;
import com.jieli.remarry.util.upload.SingleUploadListener;
import com.jieli.remarry.util.upload.UploadCallback;

public class QCloudSignFetcher implements SignProvider {

    @Override
    public void requestSign(final Context context,final UploadCallback callback, final String sourceFile) {
        RequestExecutor.execute(RetrofitClient.create2(context,QCloudService.class)
                        .getQCloudSign(FileUtils.getFileExtension(sourceFile)),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<UploadSignEntity>>() {
                    @Override
                    public void onSuccess(final ZAResponse<UploadSignEntity> response) {
                        if (response.data != null) {
                            // Records the local path on the entity before the callback stores it.
                            response.data.localPath = sourceFile;
                            callback.onSignReady(response.data);
                            // uploadFile runs off the response thread, and only after onSignReady
                            // has already run.
                            new Thread(){
                                @Override
                                public void run() {
                                    callback.uploadFile(response.data.bucket,response.data.sign,response.data.filePath,sourceFile);
                                }
                            }.start();
                        } else {
                            // A response without data is treated as a failure with a null code and
                            // the generic network message.
                            onFailure(null, context.getString(R.string.network_error_tip));
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (callback instanceof SingleUploadListener){
                            ((SingleUploadListener) callback).onError(msg);
                        } else if (callback instanceof ResultListener) {
                            ((ResultListener) callback).onResult(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback instanceof SingleUploadListener){
                            ((SingleUploadListener) callback).onError(context.getString(R.string.network_error_tip));
                        } else if (callback instanceof ResultListener) {
                            ((ResultListener) callback).onResult(false);
                        }
                    }
                }));
    }
}
