package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

/**
 * The thumbnail strip of a recommend card. The card sits in a ScrollLayout that takes horizontal
 * drags to switch cards. While the card is scrolled away from its top and the strip is wider than
 * the view, a horizontal drag that can still move the strip stays with the strip; at the top, or
 * at the strip's end in the drag direction, it goes to the cards.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private boolean atTop = true;
    private int totalWidth;
    private int childNum;
    private float lastX;
    private final int touchSlop;

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether the card around the strip is scrolled to its top.
     */
    public void setAtTop(boolean atTop) {
        this.atTop = atTop;
    }

    /**
     * Width in pixels of all thumbnails with their margins.
     */
    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    /**
     * Number of pictures of the card, the main photo included.
     */
    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    /**
     * Whether the strip itself can move for a drag of dx pixels (positive: finger to the right).
     */
    private boolean canStripScroll(float dx) {
        if (atTop || childNum <= 1) {
            return false;
        }
        int maxScroll = totalWidth - getWidth();
        if (maxScroll <= 0) {
            return false;
        }
        if (dx < 0) {
            return getScrollX() < maxScroll;
        }
        return getScrollX() > 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(!atTop && childNum > 1 && totalWidth > getWidth());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                if (Math.abs(dx) > touchSlop && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(canStripScroll(dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
