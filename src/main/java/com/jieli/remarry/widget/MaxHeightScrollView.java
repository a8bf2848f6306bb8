/*
 * A ScrollView whose height follows its content up to a cap read from the MaxHeightScrollView
 * styleable attribute, beyond which content scrolls. The cap is read in the attribute-taking
 * constructors; the one-argument constructor leaves it at 0, which means no cap.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jieli.remarry.R;

/**
 * 用来限制高度的ScrollView，当子View小于指定高度时，ScrollView高度适配子View，
 * 大于指定高度时，限制高度并可以通过滚动展示更多内容
 */

public class MaxHeightScrollView extends ScrollView{
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // Index 0 of the styleable array; an absent attribute yields 0, meaning uncapped.
            maxHeight = a.getDimensionPixelSize(0, 0);
            a.recycle();//回收资源
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            maxHeight = a.getDimensionPixelSize(0, 0);
            a.recycle();//回收资源
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A nonzero cap replaces the parent's height spec with AT_MOST maxHeight, so the parent's
        // own height constraint is not passed on.
        super.onMeasure(widthMeasureSpec, maxHeight != 0 ? MeasureSpec.makeMeasureSpec(
                maxHeight, MeasureSpec.AT_MOST
        ) : heightMeasureSpec);
    }
}
