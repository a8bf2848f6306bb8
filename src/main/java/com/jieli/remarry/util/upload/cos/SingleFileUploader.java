/*
 * Uploads one file. startUpload asks the sign provider for a signature, the provider calls
 * uploadFile, and the COS request's listener reports progress, failure and success. Progress and
 * errors are posted as SingleUploadEvents tagged with this object's hash code and handled on the
 * main thread. There the listener is called, and on an error or finished event the uploader
 * releases itself. Success is handed to the batch uploader, and the finished event is posted only
 * by notifyFinished.
 */
package com.jieli.remarry.util.upload.cos;

import android.content.Context;

import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.util.upload.BatchUploadListener;
import com.jieli.remarry.util.upload.SingleUploadListener;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.UpdateObjectRequest;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleFileUploader extends BaseCosUploader implements SingleUploadListener {

    private final String filePath;
    private String fileName;
    private BatchUploadListener listener;
    private PutObjectRequest currentRequest;
    /**
     * Last signature received, kept for getSign after the upload.
     */
    private UploadSignEntity sign;

    public SingleFileUploader(Context context, String filePath) {
        super(context);
        this.filePath = filePath;
    }

    @Override
    public void release() {
        super.release();
        listener = null;
        currentRequest = null;
    }

    @Override
    public void onSignReady(UploadSignEntity data) {
        sign = data;
    }

    public void setListener(BatchUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String message) {
        // Posted rather than passed on, so the listener hears the error on the main thread like
        // other events.
        SingleUploadEvent event = new SingleUploadEvent();
        event.ownerId = hashCode();
        event.error = true;
        event.message = message;
        EventBus.getDefault().post(event);
    }

    @Override
    public void uploadFile(String bucket, String sign, String cosPath, String srcPath) {
        if (canceled){
            return;
        }
        // Keeps the last path segment, e.g. a/b/c.jpg gives c.jpg, as the remote name sent on
        // success.
        fileName = cosPath.substring(cosPath.lastIndexOf("/")+1);
        currentRequest = buildRequest(bucket,sign,cosPath,srcPath);
        currentRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onCancel(COSRequest request, COSResult result) {

            }

            @Override
            public void onFailed(COSRequest request, COSResult result) {
                // The reporter calls back onError with this failure's own message after reporting
                // it.
                batchUploader.reportError(context,SingleFileUploader.this,result.code,result.msg);
            }

            @Override
            public void onProgress(COSRequest request, long progress, long total) {
                // Each callback carries the SDK's own counts, so no delta bookkeeping is needed
                // here.
                SingleUploadEvent event = new SingleUploadEvent();
                event.ownerId = SingleFileUploader.this.hashCode();
                event.uploadedBytes = progress;
                event.totalBytes = total;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSuccess(COSRequest request, COSResult result) {
                // A canceled upload that still succeeds is not passed to the batch uploader.
                if (!canceled){
                    List<String> fileNames = new ArrayList<>(1);
                    fileNames.add(fileName);
                    batchUploader.onBatchComplete(context,SingleFileUploader.this,fileNames);
                }
            }
        });
        cosClient.putObject(currentRequest);
    }

    public void startUpload(){
        signProvider.requestSign(context,this,filePath);
    }

    /**
     * Unlike the multi-file version, this checks no arguments, and both outcomes are ignored.
     */
    public void updateObjectAsync(final String bucket, final String cosPath, final String sign,
                                 final String authority){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateObjectRequest request = new UpdateObjectRequest();
                request.setBucket(bucket);
                request.setCosPath(cosPath);
                request.setAuthority(authority);
                request.setSign(sign);
                request.setListener(new ICmdTaskListener() {
                    @Override
                    public void onFailed(COSRequest cosRequest, COSResult cosResult) {

                    }

                    @Override
                    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {

                    }
                });
                cosClient.updateObject(request);
            }
        }).start();
    }

    /**
     * Must be called for the listener to get onFinished; the success path alone does not post
     * this.
     */
    public void notifyFinished(){
        SingleUploadEvent event = new SingleUploadEvent();
        event.ownerId = hashCode();
        event.finished = true;
        EventBus.getDefault().post(event);
    }

    public UploadSignEntity getSign() {
        return sign;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SingleUploadEvent event){
        // Without a listener every event is dropped, including finished and error, so release does
        // not run from here.
        if (event.ownerId != hashCode() || listener == null){
            return;
        }

        if (event.finished){
            listener.onFinished();
            // Releasing after a terminal event unregisters this instance, so later events are not
            // delivered to it.
            release();
        }else if (event.error){
            listener.onError(event.message);
            release();
        } else {
            listener.onProgress(event.uploadedBytes,event.totalBytes);
        }
    }
}
