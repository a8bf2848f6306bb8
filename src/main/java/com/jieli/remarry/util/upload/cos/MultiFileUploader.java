/*
 * Uploads a list of files strictly one after another. Each file first gets a signature from the
 * sign provider, is put to COS, and then counts as done through onResult. After each file,
 * onResult either requests the next file's signature or, after the last one, sorts files into
 * successes and failures and hands the remote names to the batch uploader. Progress and completion
 * are posted as BatchEvents tagged with this object's hash code and handled on the main thread.
 * There the listener is called, and on the finished event the uploader releases itself.
 */
package com.jieli.remarry.util.upload.cos;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.util.upload.MultiUploadListener;
import com.jieli.remarry.util.upload.ResultListener;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.UpdateObjectRequest;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiFileUploader extends BaseCosUploader implements ResultListener{

    /**
     * Positions in this list are the file indexes used by every array below.
     */
    private final List<String> filePaths;
    private final String[] fileNames;
    /**
     * Per-file outcome, filled in order by onResult; true means uploaded.
     */
    private final boolean[] finishedFlags;
    /**
     * Last byte count each file reported, so progress callbacks become deltas.
     */
    private final long[] fileProgress;
    private int fileCount;
    /**
     * Sum of file sizes taken once in the constructor; byte progress is measured against it.
     */
    private long totalBytes;
    private volatile long uploadedBytes;
    /**
     * Files done so far, and also the index of the file in flight.
     */
    private volatile int finishedCount;
    /**
     * First failure message seen; the finished event carries it.
     */
    private String failMessage;
    private List<String> successPaths;
    private List<String> failedPaths;
    private List<UploadSignEntity> signs;

    private MultiUploadListener listener;
    private PutObjectRequest currentRequest;

    public MultiFileUploader(Context context,List<String> filePaths) {
        super(context);
        this.filePaths = filePaths;
        fileCount = this.filePaths.size();
        finishedFlags = new boolean[fileCount];
        fileNames = new String[fileCount];
        fileProgress = new long[fileCount];
        signs = new ArrayList<>();
        for (int i=0; i<fileCount; i++){
            String file = this.filePaths.get(i);
            totalBytes += FileUtils.getFileSize(new File(file));
        }
    }

    private void updateProgress(int fileIndex,long progress,long total){
        // Example: if file 2 reported 300 bytes and now reports 700, uploadedBytes grows by 400,
        // so repeated callbacks are not counted twice.
        uploadedBytes += progress-fileProgress[fileIndex];
        fileProgress[fileIndex] = progress;
        BatchEvent event = new BatchEvent();
        event.ownerId = hashCode();
        event.uploadedBytes = uploadedBytes;
        event.totalBytes = totalBytes;
        EventBus.getDefault().post(event);
    }

    private void onFileFinished(int fileIndex,boolean success,String failMessage){
        if (this.failMessage == null){
            this.failMessage = failMessage;
        }
        onResult(success);
    }

    private void uploadNext(){
        // Only the sign is requested here. With QCloudSignFetcher, the provider then calls
        // uploadFile on a new thread for the same path.
        signProvider.requestSign(context,this,filePaths.get(finishedCount));
    }

    @Override
    public void release() {
        super.release();
        listener = null;
        currentRequest = null;
    }

    @Override
    public void onSignReady(UploadSignEntity entity) {
        signs.add(entity);
    }

    public void setListener(MultiUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void uploadFile(String bucket, String sign, String cosPath, String srcPath) {
        if (canceled){
            return;
        }
        // The index is finishedCount, because files go strictly in order, one at a time.
        int fileIndex = finishedCount;
        // Keeps the last path segment, e.g. a/b/c.jpg gives c.jpg; these remote names, not local
        // paths, go to the batch uploader.
        fileNames[fileIndex] = cosPath.substring(cosPath.lastIndexOf("/")+1);
        currentRequest = buildRequest(bucket,sign,cosPath,srcPath);
        // Each request gets its own listener carrying its file index, so progress lands in the
        // right slot.
        UploadTaskListener listener = new UploadTaskListener();
        listener.fileIndex = fileIndex;
        currentRequest.setListener(listener);
        cosClient.putObject(currentRequest);
    }

    public void updateObjectAsync(final String bucket, final String cosPath, final String sign,
                                 final String authority, final UploadFinishListener finishListener){
        // With any argument null or empty, no thread starts and finishListener is never called.
        if (!TextUtils.isEmpty(bucket) && !TextUtils.isEmpty(cosPath) &&
                !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(authority)) {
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
                            // finishListener hears the same onFinished on failure and on success.
                            if (finishListener!=null){
                                finishListener.onFinished();
                            }
                        }

                        @Override
                        public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                            if (finishListener!=null){
                                finishListener.onFinished();
                            }
                        }
                    });
                    cosClient.updateObject(request);
                }
            }).start();
        }
    }

    @Override
    public void onResult(boolean isSuccess) {
        finishedFlags[finishedCount] = isSuccess;
        finishedCount++;
        BatchEvent event = new BatchEvent();
        event.ownerId = hashCode();
        event.progressing = true;
        event.completedCount = finishedCount;
        event.totalCount = fileCount;
        EventBus.getDefault().post(event);
        // Example with three files where the second fails. The flags are true, false, true, so
        // successFiles holds the remote names of files 0 and 2 and failedPaths the local path of
        // file 1. A file whose sign request failed never got a remote name, but it is marked
        // false, so its name is never read.
        if (finishedCount == fileCount){
            final List<String> successFiles = new ArrayList<>();
            successPaths = new ArrayList<>();
            failedPaths = new ArrayList<>();
            for (int i=0; i<fileCount; i++){
                boolean success = finishedFlags[i];
                if (success){
                    successFiles.add(fileNames[i]);
                    successPaths.add(filePaths.get(i));
                } else {
                    failedPaths.add(filePaths.get(i));
                }
            }
            // Completion goes to the batch uploader; the finished event that reaches the listener
            // is posted only by notifyFinished.
            batchUploader.onBatchComplete(context,this,successFiles);
        } else {
            uploadNext();
        }
    }

    public void startUpload(){
        // An empty list finishes at once with two empty lists and no upload, so the listener still
        // gets onComplete.
        if (fileCount == 0){
            successPaths = new ArrayList<>();
            failedPaths = new ArrayList<>();
            notifyFinished();
            return;
        }
        uploadNext();
    }

    public List<UploadSignEntity> getSigns() {
        return signs;
    }

    public void notifyFinished(){
        BatchEvent event = new BatchEvent();
        event.ownerId = hashCode();
        event.finished = true;
        event.message = failMessage;
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BatchEvent event){
        // Events from other uploaders share the bus and are skipped by owner id. Without a
        // listener only the finished event is handled, so release still happens.
        if (event.ownerId != hashCode() || (listener == null && !event.finished)){
            return;
        }
        if (event.finished){
            if (listener != null){
                listener.onComplete(successPaths,failedPaths);
            }
            release();
        } else if (event.progressing){
            listener.onCountProgress(event.completedCount,event.totalCount);
        } else {
            listener.onByteProgress(event.uploadedBytes,event.totalBytes);
        }
    }

    private class UploadTaskListener implements IUploadTaskListener{

        int fileIndex;

        @Override
        public void onCancel(COSRequest request, COSResult result) {

        }

        @Override
        public void onFailed(COSRequest request, COSResult result) {
            // The reporter tells this uploader of the failure through onResult(false), which counts
            // the file; only the first failure message is kept here.
            if (failMessage == null) failMessage = result.msg;
            batchUploader.reportError(context,MultiFileUploader.this,result.code,result.msg);
        }

        @Override
        public void onProgress(COSRequest request, long progress, long total) {
            // total is ignored here; byte progress uses the sum from the constructor.
            updateProgress(fileIndex,progress,total);
        }

        @Override
        public void onSuccess(COSRequest request, COSResult result) {
            onFileFinished(fileIndex,true,null);
        }
    }

    public interface UploadFinishListener{
        void onFinished();
    }
}
