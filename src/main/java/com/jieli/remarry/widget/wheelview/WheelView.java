package com.jieli.remarry.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items with one selected item in the middle between two selector lines and
 * `offset` items shown above and below it. The user drags or flings the wheel, or taps an item
 * above or below the middle; the wheel settles on the nearest item and reports it when it differs
 * from the one before. setSelection selects an index from code and always reports it, so linked
 * wheels (province, city, district) follow at once. Items are shown by WheelItem.getName(), any
 * other item by String.valueOf.
 */
public class WheelView<T> extends android.view.View {

    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFFAAAAAA;

    private List<T> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex = -1;
    private OnWheelViewListener<T> listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float selectorVerticalPadding;

    /** Scroll position in pixels: index i is in the middle at i * itemHeight. */
    private float scrollPosition;
    private float lastY;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public interface OnWheelViewListener<T> {
        void onSelected(int selectedIndex, T item);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        selectorPaint.setColor(0xFF83CDE6);
        selectorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        selectorVerticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    public void setSelectorColor(int color) {
        selectorPaint.setColor(color);
        invalidate();
    }

    public void setSelectorStrokeWidth(float width) {
        selectorPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Space in pixels between an item's text and the selector lines; it sets the item height.
     */
    public void setSelectorVerticalPadding(float padding) {
        selectorVerticalPadding = padding;
        scrollPosition = Math.max(selectedIndex, 0) * getItemHeight();
        requestLayout();
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        scrollPosition = Math.max(selectedIndex, 0) * getItemHeight();
        requestLayout();
        invalidate();
    }

    /**
     * Number of items shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        requestLayout();
        invalidate();
    }

    /**
     * Replaces the items and selects the first one without reporting it. null is an empty list.
     */
    public void setItems(List<T> items) {
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
        scroller.forceFinished(true);
        selectedIndex = this.items.isEmpty() ? -1 : 0;
        scrollPosition = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Selects the item at index and reports it. An index outside the items is ignored.
     */
    public void setSelection(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        scroller.forceFinished(true);
        scrollPosition = index * getItemHeight();
        selectedIndex = index;
        invalidate();
        notifySelected();
    }

    /**
     * -1 while the wheel has no items.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The text shown for the selected item, "" while the wheel has no items.
     */
    public String getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return "";
        }
        return textOf(items.get(selectedIndex));
    }

    public void setOnWheelViewListener(OnWheelViewListener<T> listener) {
        this.listener = listener;
    }

    private String textOf(T item) {
        if (item instanceof WheelItem) {
            String name = ((WheelItem) item).getName();
            return name != null ? name : "";
        }
        return String.valueOf(item);
    }

    private void notifySelected() {
        if (listener != null && selectedIndex >= 0) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, textPaint.getTextSize()) + 2 * selectorVerticalPadding;
    }

    private float getMaxScroll() {
        return Math.max(0, items.size() - 1) * getItemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (T item : items) {
            textWidth = Math.max(textWidth, textPaint.measureText(textOf(item)));
        }
        int wantedWidth = Math.max(getSuggestedMinimumWidth(),
                (int) (textWidth + getPaddingLeft() + getPaddingRight() + 2 * selectorVerticalPadding));
        int wantedHeight = (int) (getItemHeight() * (offset * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, selectorPaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, selectorPaint);

        if (items.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int middle = Math.round(scrollPosition / itemHeight);
        for (int i = middle - offset - 1; i <= middle + offset + 1; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollPosition;
            float distance = Math.abs(y - centerY) / itemHeight;
            textPaint.setColor(i == middle ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            // Items fade out towards the edges of the wheel.
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (offset + 1))));
            canvas.drawText(textOf(items.get(i)), centerX, y + baselineShift, textPaint);
        }
    }

    /**
     * Lets the wheel come to rest on the item nearest to finalPosition and selects it.
     */
    private void settleAt(float finalPosition) {
        float itemHeight = getItemHeight();
        int index = Math.round(Math.max(0, Math.min(getMaxScroll(), finalPosition)) / itemHeight);
        index = Math.max(0, Math.min(items.size() - 1, index));
        scroller.forceFinished(true);
        scroller.startScroll(0, Math.round(scrollPosition), 0, Math.round(index * itemHeight - scrollPosition), 200);
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            notifySelected();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrY();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty() || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                downY = lastY;
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                // The wheel follows the whole way from where the finger went down.
                if (dragging) {
                    scrollPosition = Math.max(0, Math.min(getMaxScroll(), scrollPosition - (y - lastY)));
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    float target = scrollPosition;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, Math.round(scrollPosition), 0, Math.round(-velocity),
                                0, 0, 0, Math.round(getMaxScroll()));
                        target = scroller.getFinalY();
                    }
                    settleAt(target);
                } else {
                    // A tap: the item under the finger moves to the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / getItemHeight());
                    settleAt(scrollPosition + steps * getItemHeight());
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settleAt(scrollPosition);
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
