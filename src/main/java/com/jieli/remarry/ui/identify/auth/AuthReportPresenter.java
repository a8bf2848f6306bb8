/*
 * Reports a failed identity check to the server together with the recorded video. uploadVideo
 * uploads the local file through SingleFileUploader, and the batch-complete callback sends the
 * first uploaded URL with the check details to ManualAuthService.failReport. The listener removes
 * the local file once the upload finishes or errors. Nothing happens if the path is empty or the
 * file does not exist, and the report response is ignored, so callers get no result back.
 */
package com.jieli.remarry.ui.identify.auth;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.util.upload.BatchUploadListener;
import com.jieli.remarry.util.upload.UploadCallback;
import com.jieli.remarry.util.upload.cos.CloudErrorReporter;
import com.jieli.remarry.util.upload.cos.QCloudSignFetcher;
import com.jieli.remarry.util.upload.cos.SingleFileUploader;

import java.io.File;
import java.util.List;

public class AuthReportPresenter {

    private Context context;


    public AuthReportPresenter(Context context) {
        this.context = context;
    }

    /**
     * Removes the local video after an upload attempt. A null or empty path or a missing file is
     * skipped without notice, and the boolean returned by File.delete is not checked.
     */
    private void deleteFile(String filePath){
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Sends the verification failure details plus the uploaded video URL. The empty onSuccess
     * means the outcome is not passed back to any caller or view.
     */
    private void reportFailure(String realName, String idCard, int liveStatus, int compareStatus,
                               String compareMessage, int code, String videoUrl){
        ManualAuthService manualAuthService = RetrofitClient.create2(context, ManualAuthService.class);

        RequestExecutor.execute(manualAuthService.failReport(realName,
                idCard, liveStatus, compareStatus, compareMessage, code, videoUrl),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
                    @Override
                    public void onSuccess(ZAResponse<Void> authResultEntityZAResponse) {

                    }
                }));
    }

    public void uploadVideo(final String realName, final String idCard, final int liveStatus,
                            final int compareStatus, final String compareMessage,
                            final int code, final String filePath){
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if(file.exists()){
                SingleFileUploader uploader = new SingleFileUploader(context, filePath);
                uploader.setSignProvider(new QCloudSignFetcher());
                uploader.setBatchUploader(new CloudErrorReporter() {
                    @Override
                    public void onBatchComplete(Context context, UploadCallback callback, List<String> urls) {
                        // Only the first URL is reported, since the uploader was built for a
                        // single file path. A null or empty list means no report is sent.
                        if(urls != null && urls.size() != 0){
                            reportFailure(realName, idCard, liveStatus, compareStatus, compareMessage, code, urls.get(0));
                        }
                    }
                });
                uploader.setListener(new BatchUploadListener() {
                    @Override
                    public void onFinished() {
                        // The local file is deleted after both success and error, so a failed
                        // upload cannot be retried from the same path.
                        deleteFile(filePath);
                    }

                    @Override
                    public void onProgress(long progress, long max2) {

                    }

                    @Override
                    public void onError(String errorMessage) {
                        deleteFile(filePath);
                    }
                });
                uploader.startUpload();
            }
        }
    }
}
