/*
 * Base activity that lets a subclass take or pick a photo, crop it square and upload the result.
 * Capture and document picking go through a lazily built TakePhoto proxy. Its success callback
 * stores the image path and starts uploadImage, which drives a SingleFileUploader with a
 * QCloudSignFetcher and a completion handler. On completion the uploaded names are either saved to
 * the server through QCloudService or handed to onPhotosUploaded on the main thread. The lifecycle
 * and permission overrides forward to TakePhoto so its saved state and any pending permission
 * request carry through.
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
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.event.PhotoUploadedEvent;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.QCloudService;
import com.jieli.remarry.util.upload.BatchUploadListener;
import com.jieli.remarry.util.upload.UploadCallback;
import com.jieli.remarry.util.upload.cos.CloudErrorReporter;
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

abstract public class PhotoUploadActivity extends BaseFragmentActivity implements
        TakePhoto.TakeResultListener, InvokeListener {
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    /**
     * Call held back while a permission answer is pending (WAIT), kept so
     * onRequestPermissionsResult can act on it.
     */
    private InvokeParam invokeParam;

    /**
     * Path of the last image chosen or uploaded; written by takeSuccess and uploadImage, and read
     * later on the main thread by the posted onPhotosUploaded runnable.
     */
    private volatile String imagePath;

    protected boolean isPrivateBucket() {
        return false;
    }

    /**
     * Captures into the app photo directory under photoName and then crops with cropOptions;
     * cropOptions is only set in onCreate, so this must run after it.
     */
    public void captureWithCrop(String photoName) {
        getTakePhoto().onPickFromCaptureWithCrop(Uri.fromFile(
                new File(FileUtils.getPhotoDir(PhotoUploadActivity.this), photoName))
                , cropOptions);
    }

    public void pickFromDocuments() {
        // The target file is named by the current time in milliseconds, so repeated picks write to
        // new files.
        File file = new File(FileUtils.getPhotoDir(PhotoUploadActivity.this),
                System.currentTimeMillis() + ".jpeg");
        getTakePhoto().onPickFromDocumentsWithCrop(Uri.fromFile(file), cropOptions);
    }

    public void uploadImage(String filePath, BatchUploadListener listener) {
        // A null or empty path returns before the loading dialog shows or any listener is called.
        if (TextUtils.isEmpty(filePath)) return;

        showLoadingDialog(getString(R.string.uploading));
        imagePath = filePath;
        final SingleFileUploader uploader = new SingleFileUploader(PhotoUploadActivity.this, filePath);
        uploader.setSignProvider(new QCloudSignFetcher());
        uploader.setBatchUploader(new CloudErrorReporter() {
            @Override
            public void onBatchComplete(Context context, UploadCallback callback, final List<String> list) {
                // With nothing uploaded this returns without notifying the uploader, so neither
                // finish nor error reaches the listener.
                if (null == list || 0 == list.size()) return;

                if (shouldSavePicNames()) {
                    final JSONArray urlArray = new JSONArray();
                    for (String string : list) {
                        urlArray.put(string);
                    }
                    // A subclass that returns true here also updates the uploaded object, using
                    // the sign fetched for this upload.
                    if (isPrivateBucket()) {
                        UploadSignEntity entity = uploader.getSign();
                        uploader.updateObjectAsync(entity.bucket, entity.filePath,
                                entity.sign, "eWRPrivate");
                    }
                    // Here the upload finishes only after the server saves the names; a server
                    // failure or a network error is reported through the uploader instead.
                    RequestExecutor.execute(RetrofitClient.create(context, QCloudService.class)
                                    .savePicNames(urlArray.toString()),
                            new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
                                @Override
                                public void onSuccess(ZAResponse<Void> response) {
                                    uploader.notifyFinished();
                                }

                                @Override
                                public void onFailure(String code, String errorInfo) {
                                    uploader.onError(errorInfo);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The default network error handling runs first, then the
                                    // uploader gets the generic network error text.
                                    super.onError(e);
                                    uploader.onError(getString(R.string.network_error_tip));
                                }
                            }));
                } else {
                    final JSONArray urlArray = new JSONArray();
                    for (String string : list) {
                        urlArray.put(string);
                    }
                    // Without saving names, the uploader finishes at once and the subclass gets
                    // the local path, the names as a JSON array string and the first name; the
                    // post runs onPhotosUploaded on the main thread and reads imagePath only when
                    // it runs.
                    uploader.notifyFinished();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onPhotosUploaded(imagePath, urlArray.toString(), list.get(0));
                        }
                    });
                }
            }
        });
        // A caller's listener replaces the default one, so onUploadSuccess and onUploadError,
        // which dismiss the loading dialog shown above, are not called from here.
        if (null != listener) {
            uploader.setListener(listener);
        } else {
            uploader.setListener(new BatchUploadListener() {
                @Override
                public void onFinished() {
                    onUploadSuccess();
                }

                @Override
                public void onProgress(long current, long total) {
                    // Integer division on longs truncates: 1023 of 2048 gives 102300 / 2048 = 49%.
                    showLoadingNotCancelable("正在上传..." + current * 100 / total + "%");
                }

                @Override
                public void onError(String error) {
                    onUploadError(error);
                }
            });
        }
        uploader.startUpload();
    }

    protected void onUploadSuccess() {
        dismissLoadingDialog();
        showLongToastRes(R.string.upload_success);
        // Posts a PhotoUploadedEvent so EventBus subscribers can react once the dialog has closed
        // and the toast has shown.
        EventBus.getDefault().post(new PhotoUploadedEvent());
    }

    protected void onUploadError(String error) {
        dismissLoadingDialog();
        // Falls back to the generic upload failure text when the error is empty.
        showLongToastMessage(TextUtils.isEmpty(error) ? getString(R.string.upload_fail) : error);
    }

    // 是否保存图片Name
    public boolean shouldSavePicNames() {
        // The default true sends uploads through the savePicNames request; a subclass returning
        // false gets onPhotosUploaded instead.
        return true;
    }

    /**
     * Called only when shouldSavePicNames returns false; the default does nothing.
     */
    public void onPhotosUploaded(String imagePath, String urls, String imageUrl) {
        // @override implement first
    }

    protected TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Wraps TakePhotoImpl in a proxy bound to this activity as InvokeListener, so
            // TakePhoto calls pass through invoke for a permission check first.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this)
                    .bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        imagePath = result.getImage().getPath();
        // Passing null selects the default listener, with progress text and the success and error
        // hooks.
        uploadImage(imagePath, null);
    }

    /**
     * Failures and cancels are ignored, with no toast, and no upload starts.
     */
    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its own state from the bundle before the activity's own onCreate
        // runs.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // A 1:1 crop with the library's own cropper, output at 1280 by 1280 pixels.
        cropOptions = new CropOptions.Builder().setAspectX(1280).setAspectY(1280).setOutputX(1280).setOutputY(1280).setWithOwnCrop(true).create();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 404 shows the unsupported image format toast; the result is still
        // passed on to TakePhoto.
        if (resultCode == 404) {
            showLongToastRes(R.string.unsupported_img_format);
        }
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means permission is being requested; the call is kept so it can be handled once the
        // user answers.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets TakePhoto act on the stored call according to the permission result.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }
}
