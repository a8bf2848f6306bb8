/*
 * Turns the adapter's items into the wheel's child views. invalidateItems drops every child and
 * asks the adapter for a new view for each index, so each rebuild also picks up the adapter's
 * highlight of the current item.
 */
package com.jieli.remarry.widget.horizontal_wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel that shows each item of its adapter as a child view, built by the adapter.
 * visibleItems items fit across the wheel.
 */
public abstract class AbstractWheelView extends AbstractWheel {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    protected int visibleItems = DEFAULT_VISIBLE_ITEMS;

    public AbstractWheelView(Context context) {
        this(context, null);
    }

    public AbstractWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidateItems() {
        removeAllViewsInLayout();
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            // convertView is null, so the adapter inflates or builds a fresh view each time. With
            // no adapter the count is 0 and the wheel is left with no children.
            View item = viewAdapter.getItem(i, null, this);
            // Passing true adds the child without a layout request per child, so the single
            // requestLayout below measures them all at once.
            addViewInLayout(item, i, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
