package com.jieli.remarry.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the photo being cropped, fitted into the view, with the HighlightViews (crop rectangles)
 * over it. The image matrix is the fitting base matrix followed by a supplementary matrix that
 * centering changes; getScale is the scale of the latter (1 at the start). A touch on a highlight
 * moves or resizes it.
 */
public class CropImageView extends ImageView {

    public ArrayList<HighlightView> highlightViews = new ArrayList<>();

    private CropImageHelper cropImage;
    private Bitmap bitmap;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    private HighlightView motionHighlightView;
    private int motionEdge;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropImage(CropImageHelper cropImage) {
        this.cropImage = cropImage;
    }

    /**
     * Drops the highlights and the matrices, ready for another photo.
     */
    public void reset() {
        highlightViews.clear();
        motionHighlightView = null;
        baseMatrix.reset();
        suppMatrix.reset();
        applyMatrix();
    }

    /**
     * The photo to crop; same as setImageBitmapResetBase.
     */
    public void setCropBitmap(Bitmap bitmap, boolean resetSupp) {
        setImageBitmapResetBase(bitmap, resetSupp);
    }

    /**
     * Shows bitmap fitted into the view; resetSupp also drops the centering done before.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        computeBaseMatrix();
        if (resetSupp) {
            suppMatrix.reset();
        }
        applyMatrix();
    }

    /**
     * Shows the rotated photo in place of the old one. A crop rectangle there was is rebuilt for
     * the new photo with its sides swapped, centered and kept inside it.
     */
    public void replaceBitmap(Bitmap bitmap) {
        HighlightView old = highlightViews.isEmpty() ? null : highlightViews.get(0);
        setImageBitmapResetBase(bitmap, true);
        center(true, true);
        if (old != null && bitmap != null) {
            Rect oldCrop = old.getCropRect();
            int width = Math.min(oldCrop.height(), bitmap.getWidth());
            int height = Math.min(oldCrop.width(), bitmap.getHeight());
            if (old.maintainAspectRatio) {
                int side = Math.min(width, height);
                if (oldCrop.width() == oldCrop.height()) {
                    width = side;
                    height = side;
                }
            }
            float left = (bitmap.getWidth() - width) / 2f;
            float top = (bitmap.getHeight() - height) / 2f;
            HighlightView hv = new HighlightView(this);
            hv.setup(displayMatrix, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(left, top, left + width, top + height), old.circle, old.maintainAspectRatio);
            highlightViews.clear();
            highlightViews.add(hv);
        }
        invalidate();
    }

    public void addHighlightView(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    /**
     * Scale of the supplementary matrix: 1 until the photo is zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Centers the photo along the axes asked for where it is smaller than the view, and closes
     * any gap at its edges where it is larger.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(rect);
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    /**
     * Scales the photo to fit the view and centers it.
     */
    private void computeBaseMatrix() {
        baseMatrix.reset();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
        for (HighlightView hv : highlightViews) {
            hv.setMatrix(displayMatrix);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeBaseMatrix();
        applyMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionHighlightView = null;
                for (HighlightView hv : highlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        hv.setFocus(true);
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
        }
        return true;
    }
}
