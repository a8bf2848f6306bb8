package com.jieli.remarry.widget.horizontal_wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.jieli.remarry.widget.horizontal_wheelview.adapter.ArrayWheelAdapter;
import com.jieli.remarry.widget.horizontal_wheelview.listener.OnWheelScrollListener;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items along one axis with a current item in the middle. The user drags or flings it,
 * or taps an item; it then comes to rest on the nearest item, which becomes the current one, and
 * the scrolling listeners hear the start and the finish. Subclasses place the items and say which
 * axis a touch moves along.
 */
public abstract class AbstractWheel extends ViewGroup {

    private static final int SETTLE_DURATION = 200;

    protected int currentItem;
    protected ArrayWheelAdapter<?> viewAdapter;

    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private boolean scrollingPerformed;
    private boolean dragging;
    private float downPosition;
    private float lastPosition;
    private VelocityTracker velocityTracker;
    private final OverScroller flingCalculator;
    private ValueAnimator settleAnimator;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        flingCalculator = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Size in pixels of one item along the wheel.
     */
    protected abstract int getItemDimension();

    /**
     * The touch coordinate along the wheel.
     */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /**
     * Offset in pixels of a touch position from the middle of the wheel.
     */
    protected abstract float getOffsetFromCenter(float position);

    /**
     * Scroll position in pixels: item i is in the middle at i * getItemDimension().
     */
    protected abstract float getScrollPosition();

    protected abstract void setScrollPosition(float position);

    /**
     * Rebuilds the item views from the adapter.
     */
    public abstract void invalidateItems();

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.viewAdapter = adapter;
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        invalidateItems();
    }

    public int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index (kept within the items) the current item at once, without telling the
     * scrolling listeners.
     */
    public void setCurrentItem(int index) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        int count = getItemsCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        setScrollPosition(currentItem * getItemDimension());
        invalidateItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private float getMaxScroll() {
        return Math.max(0, getItemsCount() - 1) * getItemDimension();
    }

    /**
     * Moves to the item nearest to position, makes it current and then reports the finish.
     */
    private void settleAt(float position) {
        int dimension = getItemDimension();
        if (dimension <= 0 || getItemsCount() == 0) {
            finishScrolling();
            return;
        }
        final int target = Math.max(0, Math.min(getItemsCount() - 1,
                Math.round(Math.max(0, Math.min(getMaxScroll(), position)) / dimension)));
        currentItem = target;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(getScrollPosition(), target * dimension);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setScrollPosition((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setScrollPosition(target * getItemDimension());
                    finishScrolling();
                }
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taps go to the wheel too, so every gesture is handled in onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float position = getMotionEventPosition(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settleAnimator != null && settleAnimator.isRunning()) {
                    // Caught while settling: the drag goes on from here.
                    settleAnimator.cancel();
                    dragging = true;
                } else {
                    dragging = false;
                }
                downPosition = position;
                lastPosition = position;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position - downPosition) > touchSlop) {
                    dragging = true;
                }
                // The wheel follows the whole way from where the finger went down.
                if (dragging) {
                    startScrolling();
                    float delta = position - lastPosition;
                    setScrollPosition(Math.max(0, Math.min(getMaxScroll(), getScrollPosition() - delta)));
                    lastPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
                startScrolling();
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = getVelocity(velocityTracker);
                    float target = getScrollPosition();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        flingCalculator.fling(Math.round(target), 0, Math.round(-velocity), 0,
                                0, Math.round(getMaxScroll()), 0, 0);
                        target = flingCalculator.getFinalX();
                        flingCalculator.forceFinished(true);
                    }
                    settleAt(target);
                } else {
                    // A tap: the tapped item moves to the middle.
                    settleAt(getScrollPosition() + getOffsetFromCenter(position));
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settleAt(getScrollPosition());
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * The velocity along the wheel, in pixels per second.
     */
    protected abstract float getVelocity(VelocityTracker tracker);

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
