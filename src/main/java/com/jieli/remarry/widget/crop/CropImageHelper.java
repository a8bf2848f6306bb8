/*
 * Drives an image crop screen: it loads a bitmap into a CropImageView, places a square crop frame
 * on it, and turns the frame's area into a new bitmap, with rotation in between. setBitmap starts
 * a worker thread that waits for the handler's queue to drain, swaps the image into the view on
 * the handler thread, then runs face detection on a small copy and posts back to add the default
 * frame and remember it as faceView. rotate uses the same worker-then-post pattern. The bitmap and
 * faceView fields are shared by these steps, so view changes are posted to handler rather than
 * made on the worker.
 */
package com.jieli.remarry.widget.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Environment;
import android.os.Handler;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class CropImageHelper {

    /**
     * Cast to Activity by applyImage and rotate, so it must be an Activity or those calls throw
     * ClassCastException.
     */
    private Context context;
    private CropImageView cropView;
    /**
     * The image shown in cropView; replaced by rotate and read by detection and cropping.
     */
    private Bitmap bitmap;
    /**
     * Every view update is posted here, so it has to be the UI thread's handler for the view calls
     * to be legal.
     */
    private Handler handler;

    /**
     * Set on the first successful crop; after that cropToHighlight returns its input as is.
     */
    public boolean cropped;
    public boolean faceDetected;

    /**
     * The first highlight in cropView, set after detection and again after each rotation; null
     * until then.
     */
    public HighlightView faceView;

    public static final File externalDir = Environment.getExternalStorageDirectory();

    public CropImageHelper(Context activity, CropImageView cropView, Handler handler) {
        this.context = activity;
        this.cropView = cropView;
        // Registers this helper with the view so the two can reach each other.
        this.cropView.setCropImage(this);
        this.handler = handler;
    }

    /**
     * Writes the bitmap as a JPEG at quality 75 into the image cache dir, named by the current
     * millisecond time plus ".jpeg". Returns an empty string for a null bitmap, null if opening or
     * writing the file fails, and the file path otherwise.
     */
    public static String saveBitmap(Bitmap bitmap, Context context) {
        String filePath = "";
        if (bitmap == null) {
            return filePath;
        }
        File dirFile = FileUtils.getImageCacheDir(context);
        long timestamp = System.currentTimeMillis();
        File pic = new File(dirFile, String.valueOf(timestamp));
        String path = pic.toString();
        String filename = path + ".jpeg";
        filePath = filename;
        try {
            FileOutputStream fos = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            filePath = null;
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }

        return filePath;

    }

    /**
     * Runs task on a worker thread, but only after everything already queued on handler has run.
     */
    class UiSyncRunnable implements Runnable {
        private String name;
        private Runnable task;
        private Handler handler;

        public UiSyncRunnable(String name, Runnable task, Handler handler) {
            this.name = name;
            this.task = task;
            this.handler = handler;
        }

        public void run() {
            final CountDownLatch waiter = new CountDownLatch(1);
            // Posting a marker and waiting for it works because the handler runs posts in order:
            // when the marker fires, all earlier work is done.
            handler.post(new Runnable() {
                public void run() {
                    waiter.countDown();
                }
            });

            // wait until the handler has processed the work queued before this point
            try {
                waiter.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the worker with an unchecked exception and task
                // never runs.
                throw new RuntimeException(e);
            }

            task.run();
        }

    }

    private void runInBackground(String name, final Runnable run, Handler handler) {
        // Each call starts a new thread; nothing limits how many run at once.
        new Thread(new UiSyncRunnable(name, run, handler)).start();
    }

    /**
     * Crops only once per helper: after the first call, or with no faceView, the input bitmap is
     * returned unchanged. The output is always 1280x1280, the size PhotoCropActivity asks for, so a
     * non-square crop rect is stretched to fit.
     */
    private Bitmap cropToHighlight(Bitmap b) {
        if (!cropped && faceView != null) {
            cropped = true;
            Rect r = faceView.getCropRect();
            Rect inrect = faceView.drawRect;
            // Whatever the frame's size, it is scaled onto this square, e.g. a 600x600 frame is
            // enlarged by about 2.13.
            int size = 1280;
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            System.out.println("原始bitma>>" + b.getWidth() + "---" + b.getHeight());
            Canvas g = new Canvas(result);
            // Copies only the source area r, scaling it onto the whole result.
            g.drawBitmap(b, r, new Rect(0, 0, size, size), null);
            return result;
        } else {
            return b;
        }
    }

    private void applyImage() {
        // Does nothing once the activity is finishing, so no worker starts for a closing screen.
        if (!((Activity) context).isFinishing()) {
            runInBackground(context.getResources().getString(R.string.txt_wait), new Runnable() {
                public void run() {
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Read on the worker; the posted block compares it with the field as it is
                    // when the UI thread gets to it.
                    final Bitmap b = bitmap;
                    handler.post(new Runnable() {
                        public void run() {
                            // Only when the field was replaced in between is b put back into the
                            // view and the newer field bitmap recycled.
                            if (b != bitmap && b != null) {
                                cropView.setImageBitmapResetBase(b, true);
                                bitmap.recycle();
                                bitmap = b;
                            }

                            // A scale of exactly 1 means the view has not been zoomed, so the
                            // image is centred on both axes.
                            if (cropView.getScale() == 1.0f) {
                                cropView.center(true, true);
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        // Waits for the UI step so that detection reads the image matrix and
                        // bitmap of the image just set.
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Runs on this worker thread, not the UI thread; only its result is posted
                    // back.
                    faceDetectTask.run();
                }
            }, handler);
        }
    }

    /**
     * Runs face detection on a downscaled copy and adds the default crop highlight.
     */
    Runnable faceDetectTask = new Runnable() {
        // Downscale factor for detection, turned into its inverse after the small copy is made,
        // e.g. 0.25 becomes 4.
        float scale = 1F;
        int faceCount;
        Matrix matrix;
        // Up to three faces can be reported per run.
        FaceDetector.Face[] faces = new FaceDetector.Face[3];

        // Adds a centred square frame whose side is four fifths of the shorter image side. For a
        // 1000x800 image: d = 640, x = 180, y = 80, giving the frame 180,80 to 820,720.
        private void addHighlightView() {
            HighlightView hv = new HighlightView(cropView);
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);
            int d = Math.min(imageWidth, imageHeight);
            d = d * 4 / 5;

            int x = (imageWidth - d) / 2;
            int y = (imageHeight - d) / 2;

            RectF cropRect = new RectF(x, y, x + d, y + d);
            // The frame uses the view's image matrix captured in run, so it maps image pixels to
            // screen.
            hv.setup(matrix, imageRect, cropRect, false, true);
            cropView.addHighlightView(hv);
        }

        // Shrinks the image so its width is at most 256 pixels, keeping its aspect ratio, e.g.
        // 1024x768 at scale 0.25 becomes 256x192; narrower images are copied at scale 1.
        private Bitmap createScaledBitmap() {
            if (bitmap == null) {
                return null;
            }
            scale = 1F;
            if (bitmap.getWidth() > 256) {
                scale = 256.0f / bitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap faceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return faceBitmap;
        }

        public void run() {
            matrix = cropView.getImageMatrix();
            Bitmap faceBitmap = createScaledBitmap();
            scale = 1.0f / scale;
            if (faceBitmap != null) {
                FaceDetector detector = new FaceDetector(faceBitmap.getWidth(), faceBitmap.getHeight(), faces.length);
                faceCount = detector.findFaces(faceBitmap, faces);
            }
            // Bitmap.createBitmap may hand back the source object itself; this check keeps the
            // displayed bitmap from being recycled.
            if (faceBitmap != null && faceBitmap != bitmap) {
                faceBitmap.recycle();
            }

            // View changes go back to the UI thread. The frame is added whatever the face count,
            // and the first highlight becomes the focused faceView.
            handler.post(new Runnable() {
                public void run() {
                    faceDetected = faceCount > 0;
                    addHighlightView();
                    cropView.invalidate();
                    if (cropView.highlightViews.size() > 0) {
                        faceView = cropView.highlightViews.get(0);
                        faceView.setFocus(true);
                    }
                    if (faceCount > 1) {
                    }
                }
            });
        }
    };

    public Bitmap getCroppedBitmap() {
        // Clearing the highlights afterwards stops the frame being drawn over the image.
        Bitmap croppedBitmap = cropToHighlight(bitmap);
        cropView.highlightViews.clear();
        return croppedBitmap;
    }

    public void rotate(final float degrees) {
        if (!((Activity) context).isFinishing()) {
            runInBackground(context.getResources().getString(R.string.txt_wait), new Runnable() {
                @Override
                public void run() {
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The rotation itself and the view swap run on the UI thread; the worker only
                    // waits for them.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                Matrix m = new Matrix();
                                m.setRotate(degrees);
                                // Rotates the whole bitmap by degrees without filtering; for 90 or
                                // 270 degrees, width and height swap.
                                Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                        m, false);
                                bitmap = b;
                                cropView.replaceBitmap(b);
                                if (cropView.highlightViews.size() > 0) {
                                    // The view may now hold a different highlight, so faceView is
                                    // taken again from its first entry.
                                    faceView = cropView.highlightViews.get(0);
                                    faceView.setFocus(true);
                                }
                            } catch (Exception e) {

                            }
                            // Counted down outside the try, so the waiting worker is released even
                            // when the rotation throws.
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }, handler);
        }

    }

    public void setBitmap(Bitmap bitmap) {
        // Starts the load, view swap and detection chain; the frame and faceView appear only once
        // that chain has run.
        this.bitmap = bitmap;
        applyImage();
    }

}
