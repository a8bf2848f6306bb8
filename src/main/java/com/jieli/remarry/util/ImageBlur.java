/*
 * Blurs bitmaps and shows them on views, using the native blur when the ImageBlur library loads
 * and the Java blur in ImageBlurLibrary otherwise. blurViewBackground draws a source bitmap into a
 * downscaled overlay cut to the view's bounds, blurs it in place and sets it as the view's image
 * or background. blurViewOnPreDraw captures a view's own drawing once, just before its next draw,
 * and sends it down that path with scale 7 and radius 2. loadBlurredImage starts this after an
 * image load.
 */
package com.jieli.remarry.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.jieli.image.loader.BitmapCallback;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.RemarryApplication;

public class ImageBlur {
    /**
     * False where libImageBlur.so is not packaged (a JVM host); ImageBlurLibrary blurs there.
     */
    private static boolean nativeLoaded;

    static {
        try {
            System.loadLibrary("ImageBlur");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLoaded = false;
        }
    }

    public static native void blurIntArray(int[] pixels, int w, int h, int radius);

    private static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap){
        // When reuse is not allowed, the pixels are blurred in a mutable copy and the caller's
        // bitmap is left untouched. The copy is made before the radius check, so a radius below 1
        // returns null.
        Bitmap ret = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);

        if (radius < 1) {
            return null;
        }

        int w = ret.getWidth();
        int h = ret.getHeight();

        // The whole bitmap passes through one int array of w*h ARGB pixels, read and written with
        // stride w. Both blur paths modify that array in place.
        int[] pix = new int[w * h];
        ret.getPixels(pix, 0, w, 0, 0, w, h);

        if (nativeLoaded) {
            blurIntArray(pix, w, h, radius);
        } else {
            ImageBlurLibrary.blurIntArray(pix, w, h, radius);
        }

        ret.setPixels(pix, 0, w, 0, 0, w, h);

        return ret;
    }

    public static void blurViewBackground(float scaleFactor, float radius, Bitmap sourceBitmap, View view) {
        // Overlay size is the view's measured size divided by scaleFactor. For example, a 700x350
        // view with scale 7 gives a 100x50 bitmap, so the blur works on far fewer pixels before
        // being stretched over the view. The view must already be measured.
        Bitmap overlay = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(overlay);
        // The translate and scale map a source point p to (p - left) / scaleFactor. A source pixel
        // at the view's left and top therefore lands at the overlay origin, so the source must be
        // in the parent's coordinates.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled drawing.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // The radius is truncated to an int, so 2.9 becomes 2. The overlay is private to this
        // method, which is why it can be blurred in place.
        Bitmap blurBitmap = blurBitmap(overlay, (int)radius, true);
        BitmapDrawable drawable = new BitmapDrawable(RemarryApplication.getInstance().getApplicationContext().getResources(), blurBitmap);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }


    public static void loadBlurredImage(Context context, String url, final ImageView imageView) {

        ImageLoader.getInstance().loadBitmap(context, url, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                // The blur is deferred to the next pre-draw so it captures the view with the
                // loaded bitmap in place.
                ImageBlur.blurViewOnPreDraw(imageView);
            }
        });
    }
    public static void blurViewWithDefaults(Bitmap src, View view) {
        blurViewBackground(7f, 2f, src, view);
    }
    public static void blurViewOnPreDraw(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener is removed first so it runs once; left registered, it would
                        // capture and blur again before every later draw.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);

                        view.buildDrawingCache();

                        Bitmap cache = view.getDrawingCache();
                        // blurViewBackground expects parent coordinates, so the cache is placed at
                        // the view's own left and top.
                        Bitmap bitmap = Bitmap.createBitmap(view.getLeft() + cache.getWidth(),
                                view.getTop() + cache.getHeight(), Bitmap.Config.ARGB_8888);
                        new Canvas(bitmap).drawBitmap(cache, view.getLeft(), view.getTop(), null);
                        ImageBlur.blurViewWithDefaults(bitmap, view);

                        // The drawing cache is released once the blurred copy exists.
                        view.destroyDrawingCache();

                        // Returning true lets the current frame proceed.
                        return true;
                    }
                }
        );
    }


}
