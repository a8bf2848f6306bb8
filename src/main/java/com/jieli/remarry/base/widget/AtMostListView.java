/*
 * ListView that grows to the height of all its rows instead of scrolling. onMeasure measures with
 * an unbounded AT_MOST height, and setAdapter also fixes the layout height to the summed row
 * heights.
 */
package com.jieli.remarry.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 完全展开的List，不能滚动
 */
public class AtMostListView extends ListView {

    public AtMostListView(Context context) {
        super(context);
    }

    public AtMostListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtMostListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measures each row unconstrained and adds one divider between each pair of rows: three 50px
     * rows with 2px dividers give 154. A null or empty adapter gives 0. Layout params must already
     * be set, as they are after inflation into a parent.
     */
    private void updateListHeight(ListAdapter adapter) {
        int totalHeight = 0;
        int count;
        for (int i = 0, count1 = ((count = adapter == null ? 0 : adapter.getCount())); i < count1; i++) {
            View child = adapter.getView(i, null, this);
            child.measure(0, 0);
            totalHeight += child.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalHeight + getDividerHeight()
                * Math.max(count - 1, 0);
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        updateListHeight(adapter);
    }
}
