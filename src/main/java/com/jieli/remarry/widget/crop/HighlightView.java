package com.jieli.remarry.widget.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * The crop rectangle over a CropImageView. It is kept in image coordinates (cropRect, read with
 * getCropRect) and drawn through the view's image matrix (drawRect, in view coordinates). The
 * user moves it by dragging inside it and resizes it by dragging an edge; it always stays inside
 * the image, keeps its aspect ratio when asked to, and does not shrink below a minimum size.
 */
public class HighlightView {

    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    private View context;
    /** The crop rectangle in view coordinates. */
    public Rect drawRect;
    private RectF cropRect;
    private RectF imageRect;
    private final Matrix matrix = new Matrix();
    boolean circle;
    boolean maintainAspectRatio;
    private float initialAspectRatio = 1f;
    private boolean focused;

    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outsidePath = new Path();
    private final float hitSlop;
    private final float handleSize;
    private final float minSize;

    public HighlightView(View context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        hitSlop = 20 * density;
        handleSize = 6 * density;
        minSize = 25 * density;
        outsidePaint.setColor(0x99000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics()));
        outlinePaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFFFFFF);
    }

    /**
     * m maps image to view coordinates; imageRect is the image, cropRect the starting crop, both
     * in image coordinates. A circle crop is outlined as a circle; with maintainAspectRatio the
     * rectangle keeps the aspect ratio of cropRect when resized.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        matrix.set(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        this.circle = circle;
        this.maintainAspectRatio = circle || maintainAspectRatio;
        if (cropRect.height() > 0) {
            initialAspectRatio = cropRect.width() / cropRect.height();
        }
        drawRect = computeLayout();
    }

    /**
     * The crop rectangle in image pixels.
     */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * Follows a new image matrix of the view.
     */
    void setMatrix(Matrix m) {
        matrix.set(m);
        invalidate();
    }

    public void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * What a touch at (x, y) in view coordinates takes hold of: a set of GROW_*_EDGE flags near
     * the edges, MOVE inside, GROW_NONE elsewhere.
     */
    public int getHit(float x, float y) {
        Rect r = drawRect;
        boolean verticalCheck = y >= r.top - hitSlop && y < r.bottom + hitSlop;
        boolean horizontalCheck = x >= r.left - hitSlop && x < r.right + hitSlop;
        int edge = GROW_NONE;
        if (Math.abs(r.left - x) < hitSlop && verticalCheck) {
            edge |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < hitSlop && verticalCheck) {
            edge |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < hitSlop && horizontalCheck) {
            edge |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < hitSlop && horizontalCheck) {
            edge |= GROW_BOTTOM_EDGE;
        }
        if (edge == GROW_NONE && r.contains((int) x, (int) y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * Applies a drag of (dx, dy) view pixels to what getHit returned.
     */
    void handleMotion(int edge, float dx, float dy) {
        if (edge == GROW_NONE || drawRect.width() == 0 || drawRect.height() == 0) {
            return;
        }
        float xScale = cropRect.width() / drawRect.width();
        float yScale = cropRect.height() / drawRect.height();
        if (edge == MOVE) {
            moveBy(dx * xScale, dy * yScale);
            return;
        }
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            dx = 0;
        }
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
            dy = 0;
        }
        float xDelta = dx * xScale * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1);
        float yDelta = dy * yScale * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1);
        growBy(xDelta, yDelta);
    }

    /**
     * Moves the crop by (dx, dy) image pixels, stopping at the image edges.
     */
    void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        context.invalidate();
    }

    /**
     * Grows the crop by dx image pixels on the left and right and dy on the top and bottom
     * (negative shrinks), keeping the aspect ratio if asked, no larger than the image and no
     * smaller than the minimum size.
     */
    void growBy(float dx, float dy) {
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / initialAspectRatio;
            } else if (dy != 0) {
                dx = dy * initialAspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Not wider or taller than the image.
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2f;
            if (maintainAspectRatio) {
                dy = dx / initialAspectRatio;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2f;
            if (maintainAspectRatio) {
                dx = dy * initialAspectRatio;
            }
        }
        r.inset(-dx, -dy);
        // Not smaller than minSize view pixels.
        float viewScale = drawRect.width() > 0 ? cropRect.width() / drawRect.width() : 1f;
        float min = minSize * viewScale;
        if (r.width() < min) {
            r.inset(-(min - r.width()) / 2f, maintainAspectRatio ? -(min / initialAspectRatio - r.height()) / 2f : 0);
        }
        if (r.height() < min && !maintainAspectRatio) {
            r.inset(0, -(min - r.height()) / 2f);
        }
        // Back inside the image.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        drawRect = computeLayout();
        context.invalidate();
    }

    /**
     * Darkens the view outside the crop (only while focused) and outlines the crop.
     */
    void draw(Canvas canvas) {
        if (focused) {
            outsidePath.reset();
            outsidePath.setFillType(Path.FillType.EVEN_ODD);
            outsidePath.addRect(0, 0, context.getWidth(), context.getHeight(), Path.Direction.CW);
            if (circle) {
                outsidePath.addOval(new RectF(drawRect), Path.Direction.CW);
            } else {
                outsidePath.addRect(new RectF(drawRect), Path.Direction.CW);
            }
            canvas.drawPath(outsidePath, outsidePaint);
        }
        if (circle) {
            canvas.drawOval(new RectF(drawRect), outlinePaint);
        } else {
            canvas.drawRect(drawRect, outlinePaint);
        }
        if (focused) {
            float cx = drawRect.exactCenterX();
            float cy = drawRect.exactCenterY();
            canvas.drawCircle(drawRect.left, cy, handleSize, handlePaint);
            canvas.drawCircle(drawRect.right, cy, handleSize, handlePaint);
            canvas.drawCircle(cx, drawRect.top, handleSize, handlePaint);
            canvas.drawCircle(cx, drawRect.bottom, handleSize, handlePaint);
        }
    }
}
