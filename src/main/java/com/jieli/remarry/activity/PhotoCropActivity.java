/*
 * Shows the image named by the intent's "path" extra in a crop view, scaled down to the screen
 * size and turned by its EXIF rotation, and returns the saved crop. initViews depends on initData
 * for the screen size and on initListeners for the views and imagePath. Confirm saves the crop
 * only if both sides reach 1280 pixels, then returns it as a "path" extra with RESULT_OK. The
 * rotate action turns the crop by −90 degrees.
 */
package com.jieli.remarry.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ImageUtils;
import com.jieli.remarry.widget.crop.CropImageHelper;
import com.jieli.remarry.widget.crop.CropImageView;

/**
 * 图片裁剪的Activity
 */
public class PhotoCropActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private Bitmap croppedBitmap;
    private CropImageHelper cropper;
    /**
     * Replaced by readImagePath with the intent's "path" extra before any decoding happens.
     */
    private String imagePath = "CropImageActivity";
    private Button confirmButton;
    /**
     * Set to the screen size in initData and used as the bounds for decoding.
     */
    public int outputWidth = 0;
    public int outputHeight = 0;
    private Bundle extras;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop_layout);
    }

    @Override
    public void initData() {
        outputWidth = RemarryApplication.getInstance().getScreenWidth();
        outputHeight = RemarryApplication.getInstance().getScreenHeight();
        extras = getIntent().getExtras();
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
        }
    };

    @Override
    public void initListeners() {
        cropImageView = (CropImageView) findView(R.id.gl_modify_avatar_image);
        confirmButton = (Button) findView(R.id.imgOk);
        readImagePath(extras);
    }

    /**
     * Each call resets the view, sets the bitmap both as the shown image and as the crop source,
     * and creates a new CropImageHelper for it.
     */
    private void showBitmap(Bitmap bitmap) {
        cropImageView.reset();
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setCropBitmap(bitmap, true);
        cropper = new CropImageHelper(PhotoCropActivity.this, cropImageView, handler);
        cropper.setBitmap(bitmap);
    }

    private void readImagePath(Bundle extras) {
        imagePath = extras.getString("path");
    }

    /**
     * An empty path sets RESULT_CANCELED and shows the failure toast; the activity finishes in
     * both cases.
     */
    private void finishWithPath(String path) {
        dismissLoadingDialog();
        if (!TextUtils.isEmpty(path)) {
            setResultPath(path);
        } else {
            setResult(Activity.RESULT_CANCELED);
            showLongToastRes(R.string.crop_photo_failure);
        }
        finish();
    }

    private void setResultPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Both sides must reach 1280, the same size BasePhotoFragment asks of its crop output.
     */
    private boolean isLargeEnough(Bitmap bitmap) {
        return bitmap.getHeight() >= 1280
                && bitmap.getWidth() >= 1280;
    }

    @Override
    public void initViews() {
        setOperationText(R.string.rotate, this);
        setTitle(R.string.crop_photo_title);
        try {
            // If decoding returns null and the rotation is non-zero, getWidth throws, and the
            // catch below shows the same not-found toast as the null check.
            croppedBitmap = decodeScaledBitmap(imagePath, outputWidth, outputHeight);
            int rotateDegree = ImageUtils.readRotationDegree(imagePath);
            if (rotateDegree != 0) {
                int width = croppedBitmap.getWidth();
                int height = croppedBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.setRotate(rotateDegree);
                Bitmap newBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0,
                        width, height, matrix, true);
                // createBitmap can return the source itself, so the old bitmap is recycled only
                // when a new one was made.
                if (newBitmap != croppedBitmap) {
                    if (!croppedBitmap.isRecycled()) {
                        croppedBitmap.recycle();
                    }
                    croppedBitmap = newBitmap;
                }
            }
            if (croppedBitmap == null) {
                showLongToastRes(R.string.crop_photo_not_found);
                finish();
                return;
            }
            showBitmap(croppedBitmap);
        } catch (Exception e) {
            showLongToastRes(R.string.crop_photo_not_found);
            finish();
        }
    }

    /**
     * Two passes: the first reads only the size, the second decodes with a sample size. Example: a
     * 4000×3000 file with bounds 1080×1920 gives scale 4000/1080 ≈ 3.70, so inSampleSize = 3 + 1 =
     * 4, which decodes to 1000×750. If either side is below its bound, scale stays 0 and the image
     * is decoded at full size. Any exception yields null.
     */
    public Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int inWidth = options.outWidth;
            int inHeight = options.outHeight;
            int outWidth = 0;
            int outHeight = 0;
            double scale = 0;
            if (inWidth < maxWidth || inHeight < maxHeight) {
                outWidth = inWidth;
                outHeight = inHeight;
            } else {
                if (inWidth > inHeight) {
                    scale = (double) inWidth / maxWidth;
                    outWidth = maxWidth;
                    outHeight = (int) (inHeight / scale);
                } else {
                    scale = (double) inHeight / maxHeight;
                    outWidth = (int) (inWidth / scale);
                    outHeight = maxHeight;
                }
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = (int) scale + 1;
            options.inJustDecodeBounds = false;
            // Only inSampleSize shapes the decoded size; outWidth and outHeight are fields the
            // decoder itself writes.
            options.outHeight = outHeight;
            options.outWidth = outWidth;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception ingore) {
        }
        return bitmap;
    }

    @Override
    public void initOthers() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3000 finishes with RESULT_OK and an empty intent; 3001 finishes without
        // setting a result.
        switch (resultCode) {
            case 3000:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case 3001:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_operation:
                rotateImage();
                break;
            case R.id.imgOk:
                // The loading dialog covers the crop and the save. A crop that is too small
                // dismisses it and leaves the activity open so the user can crop again.
                showDefaultLoading();
                {
                    Bitmap result = cropper.getCroppedBitmap();
                    if (isLargeEnough(result)) {
                        finishWithPath(CropImageHelper.saveBitmap(result,this));
                    } else {
                        dismissLoadingDialog();
                        showLongToastRes(R.string.crop_photo_too_small);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded or rotated bitmap held by croppedBitmap.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }
    }

    private void rotateImage() {
        // Does nothing when no image was loaded, because cropper is created only in showBitmap.
        if (cropper != null) {
            cropper.rotate(-90.0F);
        }
    }
}
