/*
 * Lays its children out side by side as horizontally paged screens, each narrower than the view so
 * neighbours peek in at the edges, and moves between them by dragging, flinging or API calls.
 * onInterceptTouchEvent takes horizontal drags away from children, and onTouchEvent scrolls with
 * the finger and on release picks a page. snapToScreen and bounceToScreen then start Scroller
 * animations that computeScroll plays frame by frame. curScreen, screenCount and the space
 * multiples are shared by layout, touch and snapping, and the listener hears about dragging, the
 * chosen page and the end of a bounce.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.jieli.remarry.base.util.DensityUtils;

/**
 * 自定义的ViewPager
 *
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Index of the page shown or being animated to; it is set only in snapToScreen,
     * bounceToScreen, setToScreen and removeAllScreens.
     */
    private int curScreen = 0;
    private VelocityTracker velocityTracker;
    private int downX;
    /**
     * Last X velocity in pixels per second, computed on each move and read on release to detect a
     * fling.
     */
    private int velocityX;
    private int touchSlop;
    private Scroller scroller;
    private Context context;
    /**
     * When allowScroll is false, forward drag is capped and flings are ignored; edgeDrag records
     * that the cap was hit, so that release bounces instead of snapping.
     */
    private boolean allowScroll = true;
    private boolean edgeDrag = false;
    /**
     * Static, so setSpace on any instance turns interception on or off for every ScrollLayout.
     */
    public static boolean interceptEnabled = true;
    private int screenCount;
    private ScrollListener scrollerListener;
    private static final String TAG = ScrollLayout.class.getName();
    /**
     * Gap unit in pixels, 10 dp by default; layout and the page step use its double, triple and
     * quadruple.
     */
    private int space;
    private int doubleSpace;
    private int tripleSpace;
    private int quadSpace;

    public ScrollLayout(Context context) {
        super(context);
        initialize(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Starts from the current scroll position; invalidate makes computeScroll run on the next
     * draw.
     */
    private void scrollByDistance(float distance, int time) {
        scroller.startScroll(getScrollX(), 0, (int) distance, 0, time);
        invalidate();
    }

    /**
     * 初始化自定义的ViewPager
     *
     * @param context 应用上下文
     */
    private void initialize(Context context) {
        this.context = context;
        scroller = new Scroller(this.context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        space = DensityUtils.dpToPx(this.context, 10);
        doubleSpace = space * 2;
        tripleSpace = space * 3;
        quadSpace = space * 4;
    }

    /**
     * 追踪速度
     *
     * @param event 触屏动作
     */
    private void trackVelocity(MotionEvent event) {
        // The tracker is obtained on the first event of a gesture and recycled on release, so each
        // gesture starts with fresh samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void snapToNearestScreen() {
        int width = getWidth();
        Log.d(TAG, width + "-" + getScrollX());
        // Rounds to the nearest page by page step (width - tripleSpace). For example, step 990 and
        // scrollX 600 give (600 + 495) / 990 = 1. snapToScreen clamps the result.
        int step = width - tripleSpace;
        int nearestScreen = (getScrollX() + step / 2) / step;
        Log.d(TAG, "destinationScreen-" + nearestScreen);
        snapToScreen(nearestScreen);
    }

    /**
     * 滚动到最近的屏幕，然后来回回弹一次后停下
     */
    private void bounceToScreen() {
        final int width = getWidth();
        // Here the rounding uses the full width, not the page step, and the result is clamped to a
        // valid index.
        int nearestScreen = (getScrollX() + width / 2) / width;
        final int destinationScreen = Math.max(0, Math.min(nearestScreen, screenCount - 1));
        final int distance = (getWidth() - tripleSpace) * destinationScreen - getScrollX();
        curScreen = destinationScreen;
        // Durations are one millisecond per pixel. For distance 100: scroll +100 over 100 ms, at
        // 100 ms move back 30, at 200 ms forward 30, and at 300 ms onScreenSettled fires, ending
        // 100 px from the start.
        scrollByDistance(distance * 1.0f, Math.abs(distance));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollByDistance(-distance * 0.3f, Math.abs(distance));
            }
        }, Math.abs(distance));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollByDistance(distance * 0.3f, Math.abs(distance));
            }
        }, Math.abs(distance * 2));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollerListener != null) {
                    scrollerListener.onScreenSettled(curScreen);
                }
            }
        }, Math.abs(distance * 3));
        // Cleared so that only a release after a capped drag bounces.
        edgeDrag = false;
    }

    /**
     * 释放速度追踪器
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 移除所有的子View
     */
    public void removeAllScreens() {
        // screenCount is reset, so onLayout places nothing until the next measure counts the
        // children again.
        curScreen = 0;
        screenCount = 0;
        removeAllViews();
    }

    public void setToScreen(int whichScreen) {
        // Jumps with no animation and no listener call. With no children the bound screenCount - 1
        // is -1, and the outer max turns that into 0.
        whichScreen = Math.max(0, Math.min(whichScreen, screenCount - 1));
        curScreen = whichScreen;
        scrollTo(whichScreen * (getWidth() - tripleSpace), 0);
    }

    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, screenCount - 1));
        // Animates only when not already at the target offset, at one millisecond per pixel, so a
        // delta of 990 takes 990 ms. onScreenSelected is called with curScreen in both cases.
        if (getScrollX() != (whichScreen * (getWidth() - tripleSpace))) {
            int delta = (getWidth() - tripleSpace) * whichScreen - getScrollX();
            curScreen = whichScreen;
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
            invalidate();
        }
        if (scrollerListener != null) {
            scrollerListener.onScreenSelected(curScreen);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current offset and asks for another redraw until the
        // animation has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public int getMaxScreenCount() {
        return screenCount;
    }

    public int getmCurScreen() {
        return curScreen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With interceptEnabled off, touches always go to the children and this view never takes a
        // drag from them.
        boolean isIntercept = false;
        if (interceptEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getX();
                    int deltaX = downX - x;
                    Log.d(TAG, "onInterceptTouchEvent-ACTION_MOVE");
                    // Taking the gesture once horizontal travel passes touch slop sends the
                    // remaining events to onTouchEvent, which reuses the downX recorded here.
                    if (Math.abs(deltaX) > touchSlop) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    Log.d(TAG, "onInterceptTouchEvent-ACTION_DOWN");
                    break;
            }
            isIntercept = super.onInterceptTouchEvent(event);
        }

        return isIntercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With width 1080 and space 30, children are 960 wide. The first spans 60 to 1020 and the
        // second starts at 1050, so pages are 990 apart, the width - tripleSpace step used for
        // scrolling, and a neighbour shows 30 px at the edge.
        int childLeft = 0;
        for (int i = 0; i < screenCount; i++) {

            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth() - quadSpace;
            int childHeight = childView.getMeasuredHeight();
            if (i == 0) {
                childView.layout(childLeft + doubleSpace, 0, childLeft + doubleSpace + childWidth, childHeight);
            } else {
                childView.layout(childLeft, 0, childLeft + childWidth, childHeight);
            }
            if (i == 0) {
                childLeft += childWidth + tripleSpace;
            } else {
                childLeft += childWidth + space;
            }

        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes exactly the sizes in its specs, and each child is measured with the same
        // specs as the parent.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, heightMode);
        // screenCount is set only here, so children added since the last measure are neither laid
        // out nor paged to until the next one.
        screenCount = getChildCount();

        for (int i = 0; i < screenCount; i++) {
            View childView = getChildAt(i);
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getChildCount() == 0){
            return false;
        }
        int deltaX;

        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap so the finger takes over from the current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = (int) event.getX();

                Log.d(TAG, "onTouchEvent-ACTION_DOWN");
                // Returning true on down makes the framework deliver the following move and up
                // events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                // A positive deltaX means the finger moved left, toward the next page.
                deltaX = downX - x;
                // The cap is a tenth of the width, 108 px for width 1080.
                if (!allowScroll && deltaX > getWidth() / 10) {
                    deltaX = getWidth() / 10;
                    edgeDrag = true;
                }
                Log.d(TAG, "deltaX-" + deltaX);
                velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                velocityX = (int) velocityTracker.getXVelocity();
                // Moves only past touch slop and never beyond the first or last page. The offset
                // is measured from the current child's left edge, not from the scroll position at
                // down.
                if (Math.abs(deltaX) >= touchSlop && !(deltaX >= 0 && curScreen == screenCount - 1) && !(deltaX <= 0 && curScreen == 0)) {
                    if (scrollerListener != null) {
                        scrollerListener.onScrolling(getChildAt(curScreen).getLeft() + deltaX);
                    }
                    scrollTo(deltaX + getChildAt(curScreen).getLeft(), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A rightward fling faster than 2000 px/s goes back a page and a leftward one goes
                // forward. Otherwise a capped drag bounces and any other release snaps to the
                // nearest page.
                if (allowScroll && velocityX > 2000 && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (allowScroll && velocityX < -2000 && curScreen < screenCount - 1) {
                    snapToScreen(curScreen + 1);
                } else if (edgeDrag) {
                    bounceToScreen();
                } else {
                    snapToNearestScreen();
                }
                recycleVelocityTracker();
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setAllowScroll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    public void setOnScrollerListener(ScrollListener listener) {
        scrollerListener = listener;
    }

    /**
     * 回调接口，供外部调用
     */
    public interface ScrollListener {

        void onScreenSelected(int screen);

        void onScrolling(int distance);

        void onScreenSettled(int screen);
    }

    /**
     * ratio scales the 10 dp gap: 1 or more re-enables interception for every instance, and less
     * turns it off. The running animation is aborted so the Scroller cannot overwrite the offset
     * set below.
     */
    public void setSpace(float ratio) {
        if(!scroller.isFinished()){
            scroller.abortAnimation();
        }
        interceptEnabled = false;
        if(ratio >= 1){
            interceptEnabled = true;
        }
        space = DensityUtils.dpToPx(context, 10 * ratio);
        doubleSpace = space * 2;
        tripleSpace = space * 3;
        quadSpace = space * 4;
        // On page 0 the offset shifts by doubleSpace times (1 - ratio); ratio 0.5 with space 15
        // gives doubleSpace 30 and toX -15. Other pages sit on the page step, and requestLayout
        // then places the children with the new gaps.
        int toX = curScreen == 0 ? (int)(curScreen * (getWidth() - tripleSpace) - doubleSpace * (1 - ratio)) : curScreen * (getWidth() - tripleSpace);
        scrollTo(toX, 0);
        requestLayout();
    }

}
