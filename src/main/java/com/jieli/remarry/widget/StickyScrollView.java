/*
 * ScrollView that finds descendants whose tag text contains "sticky" and, once one has scrolled
 * more than stickyThreshold above the top edge, draws it again pinned over the content. onLayout
 * collects the candidates when bounds change, and onLayout and onScrollChanged pick which one to
 * pin and at what offset. dispatchDraw paints it, and stickyUpdater invalidates its area every 16
 * ms while one is pinned. Touches on the pinned copy are shifted in dispatchTouchEvent so children
 * get them at the real view's position, and onTouchEvent shifts them back for ScrollView's own
 * scrolling.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.jieli.remarry.base.util.DensityUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Adds sticky view ability to ScrollView. Sticky view is a bar
 * that is drawn on top of scrollable content once it has scrolled past a threshold.
 */
public class StickyScrollView extends ScrollView {
    private View stickyView;
    /**
     * The 240 here is in dp and is converted to pixels in the constructor.
     */
    private int stickyThreshold = 240;
    /**
     * Vertical position of the pinned copy relative to the visible top: -stickyThreshold by
     * default, lower when the next sticky view pushes it up.
     */
    private int stickyOffset;
    /**
     * True while the current gesture began on the pinned copy and has stayed inside its band.
     */
    private boolean stickyActive;
    private ScrollChangedListener scrollListener;

    private Runnable stickyUpdater = new Runnable() {
        @Override
        public void run() {
            if (stickyView != null) {
                int left = stickyView.getLeft();
                int top = stickyView.getTop();
                int right = stickyView.getRight();
                int bottom = getScrollY() + stickyView.getHeight() + stickyOffset;

                invalidate(left, top, right, bottom);
            }
            // It reposts itself, so it keeps running until updateStickyView removes it.
            postDelayed(this, 16);
        }
    };
    private boolean passDownEvent = true;
    private List<View> stickyViews = new LinkedList<View>(); // 吸附view的集合

    public StickyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stickyThreshold = DensityUtils.dpToPx(context, stickyThreshold);
    }

    /**
     * 获取view的tag
     */
    private String getTagText(View view) {
        // An untagged view yields "null", which does not contain "sticky", so it is skipped.
        return String.valueOf(view.getTag());
    }

    /**
     * 判断子view是否需要吸附，如果需要则将其添加到吸附view的集合中
     */
    private void collectStickyViews(ViewGroup v) {
        int count = v.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = v.getChildAt(i);
            if (getTagText(child).contains("sticky")) { // 我们约定tag中包含"sticky"的子view需要吸附
                stickyViews.add(child);
            }
            if (child instanceof ViewGroup) {
                // Recurses into every nested ViewGroup, so a sticky view can sit at any depth.
                collectStickyViews((ViewGroup) child);
            }
        }
    }

    private void updateStickyView() {
        View newStickyView = null;
        View oldStickyView = null;
        for (View stickyView : stickyViews) {
            int viewTop = stickyView.getTop() - getScrollY();
            // A candidate qualifies once its top is at least stickyThreshold above the visible
            // top. Among those the one nearest the top is pinned, and among the rest the highest
            // becomes the next one.
            if (viewTop <= -stickyThreshold) {
                if (newStickyView == null || viewTop > newStickyView.getTop() - getScrollY()) {
                    newStickyView = stickyView;
                }
            } else {
                if (oldStickyView == null || viewTop < oldStickyView.getTop() - getScrollY()) {
                    oldStickyView = stickyView;
                }
            }
        }
        if (newStickyView != null) {
            // The next view pushes the pinned one up. With threshold 720, pinned height 900 and
            // the next top at 100, min(-720, 100 - 900) gives -800, so the copy's bottom meets the
            // next view at 100.
            stickyOffset = oldStickyView == null ? -stickyThreshold
                    : Math.min(-stickyThreshold, oldStickyView.getTop() - getScrollY() - newStickyView.getHeight());
            stickyView = newStickyView;
            post(stickyUpdater);
        } else {
            stickyView = null; // 没有找到吸附view，此时是原始状态
            removeCallbacks(stickyUpdater);
        }
    }

    public boolean hasNoStickyView() {
        return stickyView == null;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops ScrollView from scrolling by itself to bring a focused child's
        // rectangle into view.
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyView != null) {
            canvas.save();

            // Drawn after the children so it covers them; with offset -720 and height 900, only
            // the lower 180 px of the copy falls on screen.
            canvas.translate(0, getScrollY() + stickyOffset);
            canvas.clipRect(0, stickyOffset, stickyView.getWidth(), stickyView.getHeight());
            stickyView.draw(canvas);

            canvas.restore();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stickyActive = true;
        }

        if (stickyActive) {
            // Re-checked on every event, so once a gesture leaves the pinned band it stays off
            // until the next down.
            stickyActive = stickyView != null;
            if (stickyActive) {
                stickyActive = ev.getY() <= (stickyView.getHeight() + stickyOffset) &&
                        ev.getX() >= stickyView.getLeft() &&
                        ev.getX() <= stickyView.getRight();
            }
        }

        if (stickyActive) {
            // Shifts the event so children hit-test it as if the real sticky view were under the
            // finger.
            ev.offsetLocation(0, (getScrollY() + stickyOffset - stickyView.getTop()) * -1);
        }

        return super.dispatchTouchEvent(ev);
    }

    public int getCurStickyViewTop() {
        int stickyViewTopOffset;
        if (stickyView != null) {
            Log.d(StickyScrollView.class.getSimpleName(), "StickyViewTopOffset-" + stickyView.getTop());
            stickyViewTopOffset = stickyView.getTop();
        } else {
            // With nothing pinned, the scroll offset is returned instead of a view top.
            stickyViewTopOffset = getScrollY();
        }
        return stickyViewTopOffset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            // The single scroll child must be a ViewGroup. The list is rebuilt only when bounds
            // change, but the pinned view is chosen again on every layout.
            ViewGroup rootView = (ViewGroup) getChildAt(0);
            stickyViews.clear();
            collectStickyViews(rootView);
        }

        updateStickyView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        updateStickyView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (stickyActive) {
            // Undoes the shift from dispatchTouchEvent so ScrollView's drag handling uses the real
            // coordinates.
            ev.offsetLocation(0, getScrollY() + stickyOffset - stickyView.getTop());
        }

        // A real down event arrived, so no synthetic one is needed
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            passDownEvent = false;
        }

        // Ensure that we receive and handle the down event first
        if (passDownEvent) {
            // The synthetic down is a copy, recycled after use, so the original event keeps its
            // own action.
            MotionEvent event = MotionEvent.obtain(ev);
            event.setAction(MotionEvent.ACTION_DOWN);

            super.onTouchEvent(event);
            event.recycle();
            passDownEvent = false;
        }

        // Re-arm the synthetic down event for the next gesture
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            passDownEvent = true;
        }

        return super.onTouchEvent(ev);
    }

    public void setScrollListener(ScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 滚动监听器
     */
    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
