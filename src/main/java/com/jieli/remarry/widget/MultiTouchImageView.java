package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * A photo in a preview pager that can be zoomed with two fingers (or a double tap) and moved
 * while zoomed. While zoomed, a drag that can still move the photo stays with the photo;
 * otherwise it goes on to the pager, which turns the page. A single tap is reported as
 * OnTouchInterceptListener.onPageReset, which the preview uses to close.
 */
public class MultiTouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float baseScale = 1f;
    private boolean fitView = true;
    private boolean intercepting;
    private float lastX, lastY;
    private OnTouchInterceptListener interceptListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public interface OnTouchInterceptListener {
        /**
         * The photo was tapped once.
         */
        void onPageReset();

        /**
         * interceptTouch is true while the photo keeps the drag for itself, false when the pager
         * may take it.
         */
        void onTouchInterceptChanged(boolean interceptTouch);
    }

    public MultiTouchImageView(Context context) {
        this(context, null);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (interceptListener != null) {
                    interceptListener.onPageReset();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getZoom() > 1.01f) {
                    resetMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setViewpagerOnInterceptTouchEvent_interface(OnTouchInterceptListener listener) {
        this.interceptListener = listener;
    }

    /**
     * Shows bitmap. keepZoom keeps the present zoom and position instead of starting over;
     * fitView scales the photo to fit the view (otherwise it starts at its own pixel size, shrunk
     * only if larger than the view); recycleOld recycles the bitmap shown before.
     */
    public void setBitmap(Bitmap bitmap, boolean keepZoom, boolean fitView, boolean recycleOld) {
        Bitmap old = null;
        Drawable current = getDrawable();
        if (current instanceof BitmapDrawable) {
            old = ((BitmapDrawable) current).getBitmap();
        }
        this.fitView = fitView;
        Matrix kept = keepZoom ? new Matrix(matrix) : null;
        setImageBitmap(bitmap);
        if (kept != null) {
            matrix.set(kept);
            clampAndApply();
        }
        if (recycleOld && old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /**
     * Back to the starting zoom, the photo centered.
     */
    private void resetMatrix() {
        Drawable d = getDrawable();
        // Called from the super constructor before the fields exist.
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float fit = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
        baseScale = fitView ? fit : Math.min(1f, fit);
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
        setImageMatrix(matrix);
        setIntercepting(false);
    }

    /**
     * Zoom relative to the starting zoom: 1 is the start, 2 twice as large.
     */
    private float getZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X] / baseScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = target / zoom;
        matrix.postScale(applied, applied, focusX, focusY);
        clampAndApply();
    }

    private RectF getImageBounds() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the photo over the view: a side larger than the view may not leave a gap at its
     * edges, a smaller side stays centered.
     */
    private void clampAndApply() {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getImageBounds();
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Whether the zoomed photo can still move for a horizontal drag of dx pixels.
     */
    private boolean canPan(float dx) {
        if (getDrawable() == null || getZoom() <= 1.01f) {
            return false;
        }
        RectF rect = getImageBounds();
        if (dx > 0) {
            return rect.left < -0.5f;
        } else if (dx < 0) {
            return rect.right > getWidth() + 0.5f;
        }
        // An up or down drag moves the zoomed photo too.
        return true;
    }

    private void setIntercepting(boolean intercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(intercept);
        }
        if (intercept != intercepting) {
            intercepting = intercept;
            if (interceptListener != null) {
                interceptListener.onTouchInterceptChanged(intercept);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                setIntercepting(getZoom() > 1.01f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                setIntercepting(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && (dx != 0 || dy != 0)) {
                    if (canPan(dx)) {
                        setIntercepting(true);
                        matrix.postTranslate(dx, dy);
                        clampAndApply();
                    } else {
                        setIntercepting(false);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setIntercepting(false);
                break;
        }
        return true;
    }
}
