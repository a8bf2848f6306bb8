/*
 * Paints one view background from a shape code, a stroke style and a fill that is either a flat
 * colour or a bitmap, all set through chained setters before the drawable is attached. Each draw
 * paints the stroke first and then the fill, through one shared Paint, so each step sets the
 * style, colour and alpha it needs before drawing. Both steps inset the shape from the bounds
 * rectangle that setBounds records, so setBounds must run before draw. The BackgroundEditor
 * overrides and the plain-named aliases forward to the setters ending in 2 or to setShaderBitmap.
 */
package com.jieli.remarry.base.widget.commonbackground;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class BackgroundDrawable extends Drawable implements BackgroundEditor {

    /**
     * Shape code: 1 rounded rect, 2 ends rounded by half the height, 3 circle, and any other value
     * a plain rect.
     */
    private int shape;

    /**
     * Dash on and off lengths for stroke mode 2, filled slot by slot by setDashSolid2 and
     * setDashSpace2.
     */
    private float[] dashIntervals;
    private int strokeWidth;
    /**
     * 0 draws no stroke, 2 a dashed stroke, and any other value a solid one.
     */
    private int strokeMode;

    private int colorNormal = Color.WHITE;
    private int colorStroke = Color.TRANSPARENT;
    /**
     * Bit flags. Bit 2 fills with the bitmap shader, and together with it bit 1 tints that bitmap
     * by colorNormal; without bit 2 the body is filled with colorNormal.
     */
    private int fillMode;
    private BitmapShader shader;
    private Bitmap bitmap;

    /**
     * Corner radius for shape 1; shapes 2 and 3 overwrite it on every draw.
     */
    private float radius;
    /**
     * Types 1 and 2 pick one uniform scale for both axes, 3 scales each axis on its own, and any
     * other value leaves the bitmap at its own size.
     */
    private int scaleType;
    /**
     * Float copy of the bounds, rebuilt by each setBounds override; null until the first
     * setBounds.
     */
    private RectF bounds;
    private Paint paint;
    /**
     * Tint built from colorNormal on the first tinted fill and reused on later draws.
     */
    private ColorMatrixColorFilter colorFilter;
    /**
     * Drawable-wide alpha, multiplied into the stroke alpha and the colour-fill alpha.
     */
    private int alpha = 255;

    /**
     * Package-private; instances come from CommonBackgroundFactory.newDrawable or from
     * BackgroundStateBuilder.
     */
    BackgroundDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Shrinks all four sides by inset: a 100-wide rect inset by 2 becomes 96 wide.
     */
    private RectF insetRect(RectF rect, float inset) {
        return new RectF(rect.left + inset,
                rect.top + inset,
                rect.right - inset,
                rect.bottom - inset);
    }

    /**
     * Draws the outline centred on a line inset by half the stroke width, so a 4px stroke reaches
     * exactly to the bounds edge.
     */
    private void drawStroke(Canvas canvas) {
        // stroke mode 0: no stroke
        if (strokeMode == 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorStroke);
        // Scales the stroke colour's own alpha by the drawable alpha: 128 times 128 over 255 gives
        // 64.
        paint.setAlpha(Color.alpha(colorStroke) * alpha / 255);
        // Clears any bitmap shader and tint that an earlier fill left on the shared paint, so the
        // stroke is drawn in plain colour.
        paint.setShader(null);
        paint.setColorFilter(null);
        paint.setStrokeWidth(strokeWidth);

        // stroke mode 2: dashed
        if (strokeMode == 2 && paint.getPathEffect() == null) {
            paint.setPathEffect(new DashPathEffect(dashIntervals, 1));
        }

        drawShape(canvas);
    }

    /**
     * Draws the current shape with the paint exactly as the caller set it. The inset is half the
     * stroke width, and corner radii shrink by the same margin so the curves stay concentric with
     * the bounds.
     */
    private void drawShape(Canvas canvas) {
        float margin = strokeWidth / 2f;

        switch (shape) {
            case 1: // rounded rect
                canvas.drawRoundRect(insetRect(bounds, margin), radius - margin, radius - margin, paint);
                break;
            case 2: // rounded ends, radius is half the height
                // Overwrites the radius field with half the height; for example, a height of 40
                // gives 20.
                radius = (bounds.bottom - bounds.top) / 2f;
                canvas.drawRoundRect(insetRect(bounds, margin), radius - margin, radius - margin, paint);
                break;
            case 3: // circle
                float centerX = (bounds.left + bounds.right) / 2;
                float centerY = (bounds.top + bounds.bottom) / 2;
                // The circle radius is half the shorter side: bounds of 80 by 60 give 30, and the
                // margin is then taken off.
                radius = Math.min(bounds.width(), bounds.height()) / 2f;
                canvas.drawCircle(centerX, centerY, radius - margin, paint);
                break;
            default: // rect
                canvas.drawRect(insetRect(bounds, margin), paint);
                break;
        }
    }

    /**
     * Fills the body. For a bitmap fill the shader matrix is recomputed from the current bounds on
     * each draw, so a resize rescales the bitmap.
     */
    private void drawFill(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        // fill mode bit 2: draw the bitmap
        if ((fillMode & 2) != 0) {
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                float width = bounds.right - bounds.left;
                float height = bounds.bottom - bounds.top;

                // The size gaps between box and bitmap on each axis decide which axis drives the
                // uniform scale in types 1 and 2.
                float dwidth = Math.abs(width - bitmap.getWidth());
                float dheight = Math.abs(height - bitmap.getHeight());
                float factorx = 1;
                float factory = 1;

                switch (scaleType) {
                // Scales by the axis with the larger gap. For bounds 200 by 100 and a 100 by 100
                // bitmap, dwidth is 100 and dheight 0, so the factor is 200/100 = 2; the bitmap
                // becomes 200 by 200 and overflows vertically.
                case 1:
                    if (dwidth < dheight) {
                        factorx = factory = height / bitmap.getHeight();
                    } else {
                        factorx = factory = width / bitmap.getWidth();
                    }
                    break;
                // Scales by the axis with the smaller gap. In the same example the factor is
                // 100/100 = 1, so the bitmap stays 100 by 100 and leaves 100 uncovered across the
                // width.
                case 2:
                    if (dwidth < dheight) {
                        factorx = factory = width / bitmap.getWidth();
                    } else {
                        factorx = factory = height / bitmap.getHeight();
                    }
                    break;
                case 3: // stretch to fill both axes
                    factorx = width / bitmap.getWidth();
                    factory = height / bitmap.getHeight();
                    break;
                // Other types keep the bitmap's own size; the offset below still centres it.
                default:
                    break;
                }

                // Scaling comes before the translation, so the offsets below work on the scaled
                // size.
                matrix.postScale(factorx, factory);

                // Offsets by half the leftover space. Width 200 minus a scaled width of 100 shifts
                // the bitmap by 50, which centers it. A scaled bitmap larger than the bounds
                // shifts left or up.
                float dtransx = width - factorx * bitmap.getWidth();
                float dtransy = height - factory * bitmap.getHeight();
                matrix.postTranslate(dtransx / 2, dtransy / 2);
                // The CLAMP tiling set in setShaderBitmap repeats the bitmap's edge pixels into
                // any area it leaves uncovered.
                shader.setLocalMatrix(matrix);
            }

            paint.setShader(shader);
            paint.setAlpha(alpha);
            // fill mode bit 1: tint the bitmap with the normal color
            if ((fillMode & 1) != 0) {
                if (colorFilter == null) {
                    colorFilter = new ColorMatrixColorFilter(colorMatrixFor(this.colorNormal));
                }
                paint.setColorFilter(colorFilter);
            }
        } else {
            paint.setColor(colorNormal);
            // The same alpha scaling as the stroke, so a half-transparent colour under alpha 128
            // ends at a quarter.
            paint.setAlpha(Color.alpha(colorNormal) * alpha / 255);
        }

        drawBody(canvas);
    }

    /**
     * Fills inside the stroke, inset by the full stroke width so the fill starts where the
     * stroke's inner edge lies.
     */
    private void drawBody(Canvas canvas) {
        float margin = strokeWidth;

        // For a colour fill with a stroke wider than 1, the fill is inset one pixel less and
        // overlaps the stroke. With a stroke of 4, the stroke covers 0 to 4 and the fill starts at
        // 3.
        if ((fillMode & 2) == 0 && strokeWidth > 1) {
            margin -= 1;
        }

        switch (shape) {
        case 3: // circle
            float centerX = (bounds.left + bounds.right) / 2;
            float centerY = (bounds.top + bounds.bottom) / 2;
            radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(centerX, centerY, radius - margin, paint);
            break;
        case 1: // rounded rect
            canvas.drawRoundRect(insetRect(bounds, margin), radius - margin, radius - margin, paint);
            break;
        case 2: // rounded ends, radius is half the height
            radius = (bounds.bottom - bounds.top) / 2f;
            canvas.drawRoundRect(insetRect(bounds, margin), radius - margin, radius - margin, paint);
            break;
        default: // rect
            canvas.drawRect(insetRect(bounds, margin), paint);
            break;
        }
    }

    /**
     * Builds a 4x5 colour matrix whose diagonal entries 0, 6, 12 and 18 multiply red, green, blue
     * and alpha by the colour's channel over 255, with zero offsets. Pure opaque red keeps the red
     * channel and blanks green and blue.
     */
    private ColorMatrix colorMatrixFor(int color) {
        float[] m = new float[20];
        m[0] = Color.red(color) / 255f;
        m[6] = Color.green(color) / 255f;
        m[12] = Color.blue(color) / 255f;
        m[18] = Color.alpha(color) / 255f;
        ColorMatrix cm = new ColorMatrix(m);
        return cm;
    }

    public BackgroundDrawable setShape2(int shape) {
        this.shape = shape;
        return this;
    }

    /**
     * A null bitmap is ignored, so the previous bitmap and shader stay.
     */
    public BackgroundDrawable setShaderBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return this;
    }

    /**
     * Also makes the view clickable, so it handles taps.
     */
    @Override
    public void apply(View view) {
        if (view != null) {
            // setBackground exists from API 16; older releases take setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(this);
            } else {
                view.setBackgroundDrawable(this);
            }
            view.setClickable(true);
        }    
    }

    public BackgroundDrawable setFillMode2(int fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    @Override
    public BackgroundEditor setBitmap(Bitmap bitmap) {
        return setShaderBitmap(bitmap);
    }

    public BackgroundDrawable setScaleType2(int type) {
        this.scaleType = type;
        return this;
    }

    public BackgroundDrawable setStrokeMode2(int strokeMode) {
        this.strokeMode = strokeMode;
        return this;
    }

    /**
     * Stroke first, then fill, so where the two overlap the fill paints over the stroke.
     */
    @Override
    public void draw(Canvas canvas) {
        drawStroke(canvas);
        drawFill(canvas);
    }

    public BackgroundDrawable setStrokeWidth2(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    /**
     * Creates the interval pair on first use; only slot 0, the on length, is written here.
     */
    public BackgroundDrawable setDashSolid2(int solidWidth) {
        if (dashIntervals == null) {
            dashIntervals = new float[2];
        }
        dashIntervals[0] = solidWidth;
        return this;
    }

    /**
     * Writes slot 1, the off length, creating the pair if needed.
     */
    public BackgroundDrawable setDashSpace2(int spaceWidth) {
        if (dashIntervals == null) {
            dashIntervals = new float[2];
        }
        dashIntervals[1] = spaceWidth;
        return this;
    }

    /**
     * Reports the bitmap size when a bitmap is set, otherwise the Drawable default.
     */
    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT regardless of the fill, stroke colors or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public BackgroundEditor setShape(int shape) {
        return setShape2(shape);
    }

    public BackgroundDrawable setRadius2(int radius) {
        this.radius = radius;
        return this;
    }

    public BackgroundDrawable setColorNormal2(int color) {
        this.colorNormal = color;
        return this;
    }

    public BackgroundDrawable setColorStroke2(int color) {
        this.colorStroke = color;
        return this;
    }

    @Override
    public BackgroundEditor setColorStroke(int color) {
        return setColorStroke2(color);
    }

    @Override
    public BackgroundEditor setColorNormal(int color) {
        return setColorNormal2(color);
    }

    @Override
    public BackgroundEditor setRadius(int radius) {
        return setRadius2(radius);
    }

    @Override
    public BackgroundEditor setDashSpace(int spaceWidth) {
        return setDashSpace2(spaceWidth);
    }

    @Override
    public BackgroundEditor setDashSolid(int solidWidth) {
        return setDashSolid2(solidWidth);
    }

    @Override
    public BackgroundEditor setStrokeWidth(int strokeWidth) {
        return setStrokeWidth2(strokeWidth);
    }

    @Override
    public BackgroundEditor setStrokeMode(int strokeMode) {
        return setStrokeMode2(strokeMode);
    }

    @Override
    public BackgroundEditor setScaleType(int type) {
        return setScaleType2(type);
    }

    /**
     * Kept for the per-draw alpha scaling. It is also set on the paint, but drawFill overwrites
     * the paint alpha on every draw.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    /**
     * Keeps the float copy that draw insets from; both setBounds overloads must update it.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        this.bounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Goes straight onto the shared paint, where a stroke draw clears it and a tinted bitmap fill
     * replaces it.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public BackgroundEditor setFillMode(int fillMode) {
        return setFillMode2(fillMode);
    }

    /**
     * Other names the screens chain with. Each returns this drawable, so a chain can end in a
     * Drawable or in applyTo/into. The style codes are the same as above: fill mode 1 is a colour
     * fill, stroke mode 1 a solid stroke.
     */
    public BackgroundDrawable shape(int shape) {
        return setShape2(shape);
    }

    public BackgroundDrawable cornerRadius(int radius) {
        return setRadius2(radius);
    }

    @Override
    public BackgroundDrawable setCornerRadius(int radius) {
        return setRadius2(radius);
    }

    /**
     * solid, solidStyle and gradientType take a fill mode code, not a colour.
     */
    public BackgroundDrawable solidStyle(int fillMode) {
        return setFillMode2(fillMode);
    }

    public BackgroundDrawable solid(int fillMode) {
        return setFillMode2(fillMode);
    }

    public BackgroundDrawable gradientType(int fillMode) {
        return setFillMode2(fillMode);
    }

    @Override
    public BackgroundDrawable solidColor(int color) {
        return setColorNormal2(color);
    }

    @Override
    public BackgroundDrawable setSolidColor(int color) {
        return setColorNormal2(color);
    }

    @Override
    public BackgroundDrawable setColor(int color) {
        return setColorNormal2(color);
    }

    @Override
    public BackgroundDrawable backgroundColor(int color) {
        return setColorNormal2(color);
    }

    /**
     * strokeStyle and stroke take a stroke mode code; strokeWidth and strokeColor set width and
     * colour.
     */
    public BackgroundDrawable strokeStyle(int strokeMode) {
        return setStrokeMode2(strokeMode);
    }

    public BackgroundDrawable stroke(int strokeMode) {
        return setStrokeMode2(strokeMode);
    }

    public BackgroundDrawable strokeWidth(int strokeWidth) {
        return setStrokeWidth2(strokeWidth);
    }

    public BackgroundDrawable strokeColor(int color) {
        return setColorStroke2(color);
    }

    @Override
    public void applyTo(View view) {
        apply(view);
    }

    /**
     * Same as apply and applyTo.
     */
    public void into(View view) {
        apply(view);
    }
}
