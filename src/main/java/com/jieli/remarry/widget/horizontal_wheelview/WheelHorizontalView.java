/*
 * Lays the adapter's item views out in a row, each one visibleItems-th of the inner width. The
 * wheel's scroll position is mapped onto the view's horizontal scroll, so a scrollX of i times the
 * item width puts item i in the middle. Touch positions and velocities are read along x.
 */
package com.jieli.remarry.widget.horizontal_wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * A wheel whose items lie in a row and move sideways; the current item is in the middle of the
 * row.
 */
public class WheelHorizontalView extends AbstractWheelView {

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getItemDimension() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Integer division drops the remainder, so an inner width of 302 with 5 visible items
        // gives 60 px items. The value is 0 while the view has no width, and settling then
        // finishes at once.
        return width > 0 ? width / visibleItems : 0;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getX();
    }

    @Override
    protected float getOffsetFromCenter(float position) {
        // The result is negative left of the middle and positive right of it. With no padding and
        // a width of 300, a tap at x 210 gives 60, which is one item to the right.
        return position - (getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f);
    }

    @Override
    protected float getScrollPosition() {
        return getScrollX();
    }

    @Override
    protected void setScrollPosition(float position) {
        scrollTo(Math.round(position), 0);
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getXVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // When the parent sets no width limit, 300dp is used instead.
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        }
        int itemWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / visibleItems);
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }
        int height = resolveSize(childHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemWidth = getItemDimension();
        int height = b - t;
        // Item i is laid out so that it is in the middle when the scroll position is
        // i * itemWidth.
        int firstLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - itemWidth) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, a width of 300 with no padding and 60 px items gives firstLeft 120.
            // Item 2 then starts at 240 and sits in the middle at scrollX 120.
            int left = firstLeft + i * itemWidth;
            int childHeight = child.getMeasuredHeight();
            int top = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - childHeight) / 2;
            child.layout(left, top, left + itemWidth, top + childHeight);
        }
        // Applying the scroll again after every layout keeps the current item in the middle when
        // the width, and with it the item width, changes.
        setScrollPosition(getCurrentItem() * itemWidth);
    }
}
