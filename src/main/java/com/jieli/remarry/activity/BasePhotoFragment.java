/*
 * Lets the user pick or capture a photo through TakePhoto with a square 1280 crop, then uploads it
 * to cloud storage and reports the outcome to the UI or to subclass hooks. takeSuccess feeds the
 * cropped path into uploadPhoto, and uploadPhotos sends several files at once. Both upload methods
 * configure an uploader with a QCloud sign fetcher, a CloudErrorReporter that runs when the batch
 * is done, and a listener before calling startUpload. Subclasses steer the flow through
 * isServerSaveEnabled, needsCloudUpload, onUploadResult and onSignEntitiesReady. Permission
 * requests pass through invoke, which keeps the pending InvokeParam for
 * onRequestPermissionsResult.
 */
package com.jieli.remarry.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.event.UploadSuccessEvent;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.QCloudService;
import com.jieli.remarry.util.upload.BatchUploadListener;
import com.jieli.remarry.util.upload.MultiUploadListener;
import com.jieli.remarry.util.upload.UploadCallback;
import com.jieli.remarry.util.upload.cos.CloudErrorReporter;
import com.jieli.remarry.util.upload.cos.MultiFileUploader;
import com.jieli.remarry.util.upload.cos.QCloudSignFetcher;
import com.jieli.remarry.util.upload.cos.SingleFileUploader;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public abstract class BasePhotoFragment extends BaseFragment implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Written only through setLoading; uploadPhotos clears it when a path fails validation.
     */
    protected boolean loading;
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;
    /**
     * Written by takeSuccess and uploadPhoto, and read inside a runnable posted to the main
     * looper, so volatile keeps the latest write visible there.
     */
    private volatile String currentPhotoPath;
    /**
     * Built in onCreate, so pickFromDocuments and capturePhoto must run after it or they pass null
     * crop options.
     */
    private CropOptions cropOptions;

    /**
     * A null or empty message falls back to the generic upload_fail string.
     */
    protected void showUploadError(String errorMsg) {
        dismissLoadingDialog();
        showToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.upload_fail) : errorMsg);
    }

    /**
     * No-op hook, reached only when isServerSaveEnabled returns false; it gets the source path, a
     * JSON array of the uploaded paths and the first uploaded path.
     */
    public void onUploadResult(String originalPath, String jsonImagePath, String imagePath) {
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * An empty path returns at once with no dialog and no callback. Otherwise every setter is
     * applied before startUpload, so the completion handler and the listener are in place before
     * any upload event.
     */
    public void uploadPhoto(String photo, BatchUploadListener listener){
        if (TextUtils.isEmpty(photo)) {
            return;
        }
        showLoadingDialog(getString(R.string.uploading));
        this.currentPhotoPath = photo;
        SingleFileUploader uploader = new SingleFileUploader(getActivity(), photo);
        final String cosSignType = "eWRPrivate";
        uploader.setSignProvider(new QCloudSignFetcher());
        uploader.setBatchUploader(new CloudErrorReporter(){
            @Override
            public void onBatchComplete(Context context, UploadCallback callback, final List<String> imagePath) {
                // With no uploaded paths the handler returns without calling notifyFinished or
                // onError on the uploader.
                if (imagePath == null || imagePath.size() == 0) {
                    return;
                }
               // Server-save branch: the uploaded names go to savePicNames as a JSON array string,
               // and its reply decides the end of the upload. Success calls notifyFinished; a
               // network error or a server failure goes to uploader.onError. onUploadResult is not
               // called here.
               if (isServerSaveEnabled()) {
                   final JSONArray array = new JSONArray();
                   for (String image : imagePath) {
                       array.put(image);
                   }
                   // needsCloudUpload is false unless a subclass overrides it, so by default no
                   // object update runs before the save request.
                   if (needsCloudUpload()) {
                       UploadSignEntity entity = uploader.getSign();
                       uploader.updateObjectAsync(entity.bucket, entity.filePath, entity.sign, cosSignType);
                   }
                   RequestExecutor.execute(RetrofitClient.create(context,QCloudService.class).savePicNames(array.toString()), new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {
                       @Override
                       public void onError(Throwable e) {
                           super.onError(e);
                           uploader.onError(getString(R.string.network_error_tip));
                       }
                       @Override
                       public void onFailure(String codeValue, String msg) {
                           uploader.onError(msg);
                       }
                       @Override
                       public void onSuccess(ZAResponse<Void> response) {
                           uploader.notifyFinished();
                       }
                   }));
                   // Stops the flow from also running the local-result path below.
                   return;
               }
               final JSONArray array = new JSONArray();
               for (String image : imagePath) {
                   array.put(image);
               }
               // The uploader is marked finished first, then onUploadResult runs on the main
               // thread. currentPhotoPath is read when the runnable runs, not when it is posted.
               uploader.notifyFinished();
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                   @Override
                   public void run() {
                       onUploadResult(currentPhotoPath, array.toString(), imagePath.get(0));
                   }
               });
           }
        });
        // A caller-supplied listener replaces all of the default feedback: no progress dialog
        // text, success toast or UploadSuccessEvent.
        if (listener != null) {
            uploader.setListener(listener);
        } else {
            uploader.setListener(new BatchUploadListener() {
                @Override
                public void onFinished() {
                    showSubmitSuccess();
                }

                @Override
                public void onProgress(long current, long total) {
                    // The percentage is multiplied before the division so integer division does
                    // not truncate it to 0; for example, 512 of 2048 bytes gives 100 * 512 / 2048
                    // = 25.
                    String msg = "正在上传..." + 100 * current / total + "%";
                    showLoadingNotCancelable(msg);
                }

                @Override
                public void onError(String error) {
                    showUploadError(error);
                }
            });
        }
        uploader.startUpload();
    }

    /**
     * Created lazily and cached. The TakePhotoImpl is wrapped by TakePhotoInvocationHandler bound
     * to this fragment, so its calls are checked for permissions through invoke, and results come
     * back to takeSuccess, takeFail or takeCancel.
     */
    protected TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Every successful pick or capture starts an upload with the default listener.
        currentPhotoPath = result.getImage().getPath();
        uploadPhoto(currentPhotoPath, null);
    }

    public void pickFromDocuments() {
        // The crop output file is named after the current time in milliseconds inside the app
        // photo directory, so each pick gets a new file.
        File file = new File(FileUtils.getPhotoDirectory(getActivity()), System.currentTimeMillis() + ".jpeg");
        getTakePhoto().onPickFromDocumentsWithCrop(Uri.fromFile(file), cropOptions);
    }

    public void capturePhoto(String path) {
        // The path argument is a file name resolved inside the photo directory, not an absolute
        // path.
        File file = new File(FileUtils.getPhotoDirectory(getActivity()), path);
        getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(file), cropOptions);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 404 shows the unsupported-format toast, but the result is still
        // forwarded to TakePhoto afterwards.
        if (resultCode == 404) {
            showLongToastRes(R.string.unsupported_img_format);
        }
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    /**
     * No-op hook called after a multi-file batch that has at least one uploaded path, with the
     * uploader's sign entities.
     */
    public void onSignEntitiesReady(List<UploadSignEntity> signEntities){}

    /**
     * Any empty path or missing file clears loading and returns before an uploader is created, so
     * none of the files is sent. An empty list passes this check.
     */
    public void uploadPhotos(List<String> photos, MultiUploadListener listener){
        for (String filePath : photos) {
            if (TextUtils.isEmpty(filePath)) {
                setLoading(false);
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                setLoading(false);
                return;
            }
        }
        MultiFileUploader uploader = new MultiFileUploader(getActivity(), photos);
        uploader.setSignProvider(new QCloudSignFetcher());
        uploader.setBatchUploader(new CloudErrorReporter(){
           @Override
            public void onBatchComplete(Context context, UploadCallback callback, List<String> imagePath) {
                super.onBatchComplete(context, callback, imagePath);
                // The signs are read before the empty check, but onSignEntitiesReady is reached
                // only when at least one path was uploaded.
                List<UploadSignEntity> signEntities = uploader.getSigns();
                if (imagePath == null || imagePath.size() == 0) {
                    return;
                }
                final String cosSignType = "eWRPrivate";
                // With cloud updates enabled, one async update starts per sign entity and each
                // calls notifyFinished when it ends. Without them, notifyFinished is called once
                // straight away. In both cases onSignEntitiesReady runs without waiting for the
                // async updates.
                if (needsCloudUpload()) {
                    for (UploadSignEntity entity : signEntities) {
                        uploader.updateObjectAsync(entity.bucket, entity.filePath, entity.sign, cosSignType, new MultiFileUploader.UploadFinishListener() {
                            @Override
                            public void onFinished() {
                                uploader.notifyFinished();
                            }
                        });
                    }
                } else {
                    uploader.notifyFinished();
                }

               onSignEntitiesReady(signEntities);
           }
            @Override
            public void reportError(Context context, UploadCallback callback, int code, final String msg) {
                // 上传图片出错弹出Toast
                super.reportError(context, callback, code, msg);
                // Failures arrive on the upload thread; the toast and the dialog need the main one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showUploadError(msg);
                    }
                });
            }

        });
        // The default listener only updates and dismisses the loading dialog; count progress is
        // ignored, and no success toast or event is sent for multi-file uploads.
        if (listener != null) {
            uploader.setListener(listener);
        } else {
            uploader.setListener(new MultiUploadListener() {

                @Override
                public void onByteProgress(long currentCount, long totalCount) {
                    String msg = "正在上传..." + 100*currentCount/totalCount+"%";
                    showLoadingNotCancelable(msg);
                }

                @Override
                public void onCountProgress(int currentCount, int totalCount) {

                }

                @Override
                public void onComplete(List<String> imagePath, List<String> errorMsg) {
                   // The dialog is dismissed whether or not errorMsg holds failures.
                   dismissLoadingDialog();
                }
            });
        }
        uploader.startUpload();
    }
    protected boolean needsCloudUpload() {
        return false;
    }
   @Override
    public void takeCancel() {

    }
    /**
     * Returning true routes single uploads through savePicNames and skips onUploadResult.
     */
    public boolean isServerSaveEnabled(){
        return true;
    }
    /**
     * Other screens learn of the finished upload through the UploadSuccessEvent posted on the
     * default EventBus.
     */
    protected void showSubmitSuccess() {
        dismissLoadingDialog();
        showLongToastRes(R.string.upload_success);
        EventBus.getDefault().post(new UploadSuccessEvent());
    }
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // When the check must wait for the user (WAIT), the call is stored so
        // onRequestPermissionsResult can resume it.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its state before the fragment's own onCreate. The crop options ask
        // for a 1:1 aspect ratio, 1280×1280 output and TakePhoto's own crop screen.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        cropOptions = new CropOptions.Builder().setAspectX(1280).setAspectY(1280).setOutputX(1280).setOutputY(1280).setWithOwnCrop(true).create();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission results are mapped to a type and handed back to TakePhoto with the stored
        // invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }


}
