/*
 * Keeps both thumbs as fractions from 0 to 1 of the range between absoluteMinValue and
 * absoluteMaxValue. normalizedToValue turns a fraction into a value of the range's number type,
 * and normalizedToScreen turns it into an x position on the track. A touch picks a thumb with
 * thumbFor, and each move drags that thumb. reportIfChanged tells the listener only when the
 * rounded values differ from the values last reported. Until setRangeValues is called, the range
 * is Integer 0 to 100.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.jieli.remarry.R;

/**
 * A bar over a range of numbers with a thumb for the lower and one for the upper selected value.
 * The thumbs may meet but not pass each other. With the XML attribute rsb_single_thumb only the
 * upper thumb is shown, and the lower value stays at the start of the range. Integer and Long
 * values are whole numbers; the listener hears each change while a thumb is dragged, not the
 * values set from code.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * ARGB colors: ACTIVE_COLOR fills the selected part of the track and outlines the thumbs, and
     * LINE_COLOR fills the whole track beneath.
     */
    private static final int ACTIVE_COLOR = 0xFFFF5A78;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * The setters and moveThumb keep 0 <= normalizedMinValue <= normalizedMaxValue <= 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private boolean singleThumb;

    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;
    /**
     * The thumb that the current gesture drags; it is set on ACTION_DOWN and cleared to NO_THUMB
     * on ACTION_UP or ACTION_CANCEL.
     */
    private int pressedThumb = NO_THUMB;

    /**
     * A baseline taken on ACTION_DOWN and updated on each report, so the listener is called only
     * on a real change.
     */
    private T lastReportedMin;
    private T lastReportedMax;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius also insets both ends of the track, so a thumb at either end is fully inside the
     * padding.
     */
    private final float thumbRadius;
    private final float lineHeight;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dips are converted to pixels by display density, so a density of 2 gives a 24px radius
        // and a 6px line.
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
            singleThumb = a.getBoolean(R.styleable.RangeSeekBar_rsb_single_thumb, false);
            a.recycle();
        }
        absoluteMinValue = (T) Integer.valueOf(0);
        absoluteMaxValue = (T) Integer.valueOf(100);
    }

    /**
     * Sets the range and moves both thumbs to its ends.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        // Both fractions go back to the ends, because the old fractions would stand for different
        // values in the new range.
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        // For example, in the range 0..100 with Integer values, a fraction of 0.256 gives 25.6,
        // which rounds to 26.
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Moves the lower thumb to value, kept within the range and not past the upper thumb.
     */
    public void setSelectedMinValue(T value) {
        // For example, in the range 0..100 with the upper thumb at 0.6, a value of 80 gives 0.8
        // and is held at 0.6, while -10 gives -0.1 and becomes 0. Setting a value from code does
        // not notify the listener.
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    /**
     * Moves the upper thumb to value, kept within the range and not below the lower thumb.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The type follows absoluteMinValue. Integer and Long round to the nearest whole number
     * (Math.round), Float narrows, and any other type becomes Double.
     */
    @SuppressWarnings("unchecked")
    private T toType(double value) {
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private boolean isWholeNumber() {
        return absoluteMinValue instanceof Integer || absoluteMinValue instanceof Long;
    }

    private T normalizedToValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        return toType(min + normalized * (max - min));
    }

    private double valueToNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        // A range of zero width maps every value to 0 rather than dividing by zero.
        if (max == min) {
            return 0d;
        }
        return (value.doubleValue() - min) / (max - min);
    }

    private float normalizedToScreen(double normalized) {
        // The track runs from paddingLeft + thumbRadius to width - paddingRight - thumbRadius.
        // With a width of 300, no padding and a 24px radius, it starts at 24 with length 252, so
        // the fraction 0.5 lies at x = 150.
        float start = getPaddingLeft() + thumbRadius;
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return (float) (start + normalized * length);
    }

    private double screenToNormalized(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Before layout the width is 0 and the length is negative, so every x maps to 0.
        if (length <= 0) {
            return 0d;
        }
        // The result is clamped, so a touch beyond either end pins the thumb at that end.
        return Math.max(0d, Math.min(1d, (x - start) / length));
    }

    /**
     * The thumb that a touch at x takes: the nearer one. Where the two thumbs lie together, a
     * touch to their right takes the upper one unless it is already at the end, else the lower.
     */
    private int thumbFor(float x) {
        if (singleThumb) {
            return MAX_THUMB;
        }
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        if (toMin < toMax) {
            return MIN_THUMB;
        } else if (toMax < toMin) {
            return MAX_THUMB;
        }
        // This is reached only when both distances are equal. Thumbs together at 1 give MIN_THUMB,
        // so they can part to the left. Thumbs together at 0, touched on the spot, give MAX_THUMB.
        if (x >= maxX && normalizedMaxValue < 1d) {
            return MAX_THUMB;
        }
        return normalizedMinValue > 0d || x < minX ? MIN_THUMB : MAX_THUMB;
    }

    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == MIN_THUMB) {
            // Each thumb stops where the other one is: they may meet but not cross.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else if (pressedThumb == MAX_THUMB) {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
    }

    /**
     * Puts the thumbs of whole-number ranges exactly on their values when the drag ends.
     */
    private void snapToValues() {
        if (isWholeNumber()) {
            // Maps the rounded values back to fractions, so the thumb sits on its value. In the
            // range 0..10, a fraction of 0.43 gives 4, which maps back to 0.4. The values
            // themselves do not change.
            normalizedMinValue = valueToNormalized(getSelectedMinValue());
            normalizedMaxValue = valueToNormalized(getSelectedMaxValue());
            invalidate();
        }
    }

    private void reportIfChanged() {
        T min = getSelectedMinValue();
        T max = getSelectedMaxValue();
        // Compares with equals, so an Integer 5 and a Long 5 would still count as a change.
        if (min.equals(lastReportedMin) && max.equals(lastReportedMax)) {
            return;
        }
        lastReportedMin = min;
        lastReportedMax = max;
        if (listener != null) {
            // This is reached only from onTouchEvent, after ACTION_DOWN has set the baseline.
            listener.onRangeSeekBarValuesChanged(this, min, max);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no part in the gesture, so its parent can handle the touch.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With the baseline set here, the press itself reports only if it moves a thumb to
                // a new value.
                lastReportedMin = getSelectedMinValue();
                lastReportedMax = getSelectedMaxValue();
                pressedThumb = thumbFor(event.getX());
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // This keeps the parent, for example a scrolling container, from taking over
                    // the rest of this drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the finger on press, not only once the finger moves.
                moveThumb(event.getX());
                reportIfChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    moveThumb(event.getX());
                    reportIfChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB) {
                    // A cancel leaves the thumb where the last move put it and ignores the
                    // cancel's coordinates.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(event.getX());
                    }
                    snapToValues();
                    reportIfChanged();
                }
                pressedThumb = NO_THUMB;
                setPressed(false);
                break;
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width defaults to 200px when the parent sets no limit; otherwise it takes all of the
        // offered width.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The height is the thumb diameter plus vertical padding, never more than the height
        // offered.
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = normalizedToScreen(0d);
        float right = normalizedToScreen(1d);
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LINE_COLOR);
        canvas.drawRect(left, cy - lineHeight / 2, right, cy + lineHeight / 2, paint);
        paint.setColor(ACTIVE_COLOR);
        // In single-thumb mode the active part starts at the track's left end whatever
        // normalizedMinValue holds.
        canvas.drawRect(singleThumb ? left : minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);

        if (!singleThumb) {
            // The lower thumb is drawn first, so where the two thumbs overlap, the upper one is on
            // top.
            drawThumb(canvas, minX, cy, pressedThumb == MIN_THUMB);
        }
        drawThumb(canvas, maxX, cy, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float cx, float cy, boolean pressed) {
        // One pixel inside the radius, so the 2px stroke centered on the circle reaches the radius
        // but not past it, and fits the measured height.
        float r = thumbRadius - 1;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? 0xFFF5F5F5 : Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(ACTIVE_COLOR);
        canvas.drawCircle(cx, cy, r, paint);
    }
}
