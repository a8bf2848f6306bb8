/*
 * Non-scrolling GridView that measures to the full height of its rows and leaves all touches on
 * itself unhandled.
 */
package com.jieli.remarry.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 完全展开的Grid，不能滚动
 */
public class AtMostNoFocusGridView extends GridView {

    public AtMostNoFocusGridView(Context context) {
        super(context);
    }

    public AtMostNoFocusGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtMostNoFocusGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Returning false skips the grid's own touch handling, so it neither scrolls nor fires item
     * clicks, and the event goes back up to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
