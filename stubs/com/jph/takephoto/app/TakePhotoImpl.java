// Stand-in for the TakePhoto library's TakePhotoImpl. The gallery and the camera are a device:
// a pick hands the listener, on the main looper, the image file named by the system property
// remarry.takephoto.image. No property means the user backed out (takeCancel); a missing or
// undecodable file gives takeFail. With CropOptions the image is centre-cropped to the asked
// aspect, scaled to the asked output size and written as JPEG to the caller's output Uri, whose
// path then goes to takeSuccess.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoImpl implements TakePhoto {

    public static final String IMAGE_PROPERTY = "remarry.takephoto.image";

    private final TakeResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        pick(outPutUri, options);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        pick(outPutUri, options);
    }

    /**
     * A pick is answered at once, so nothing is pending across a recreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The stand-in starts no gallery, camera or crop screen, so no result is its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void pick(final Uri outPutUri, final CropOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(outPutUri, options);
            }
        });
    }

    private void deliver(Uri outPutUri, CropOptions options) {
        String source = System.getProperty(IMAGE_PROPERTY);
        if (TextUtils.isEmpty(source)) {
            listener.takeCancel();
            return;
        }
        TResult sourceResult = TResult.of(new TImage(source));
        if (!new File(source).isFile()) {
            listener.takeFail(sourceResult, "image file not found: " + source);
            return;
        }
        if (options == null) {
            listener.takeSuccess(sourceResult);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            listener.takeFail(sourceResult, "not an image: " + source);
            return;
        }
        File out = new File(outPutUri.getPath());
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(out);
            crop(bitmap, options).compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            listener.takeFail(sourceResult, e.toString());
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        listener.takeSuccess(TResult.of(new TImage(out.getPath())));
    }

    /**
     * The largest centred region of the asked aspect (aspectX:aspectY, else outputX:outputY),
     * then scaled to outputX x outputY when both are set.
     */
    private static Bitmap crop(Bitmap src, CropOptions options) {
        int ax = options.getAspectX();
        int ay = options.getAspectY();
        if (ax <= 0 || ay <= 0) {
            ax = options.getOutputX();
            ay = options.getOutputY();
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = h;
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                cw = (int) ((long) h * ax / ay);
            } else {
                ch = (int) ((long) w * ay / ax);
            }
        }
        Bitmap region = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            region = Bitmap.createScaledBitmap(region, options.getOutputX(), options.getOutputY(), true);
        }
        return region;
    }
}
