/*
 * Forwards each scroll position change of this ScrollView, unchanged, to at most one listener
 * after the ScrollView's own handling has run; setting a new listener replaces the old one, and
 * null stops the forwarding.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that hands every scroll position change to its OnScrollListener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Null until setScrollListener is called, and scrolls are then simply not reported.
     */
    private OnScrollListener scrollListener;

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
