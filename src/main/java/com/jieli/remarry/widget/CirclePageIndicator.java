/*
 * Draws one dot per adapter page in a centered row, with the current page filled white and the
 * rest translucent white. setViewPager binds it as the pager's page-change listener.
 * onPageSelected and setCurrentItem keep currentPage in step and redraw. onMeasure and onDraw read
 * the page count from the pager's adapter each time.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One dot per page of a ViewPager, centered in a row; the dot of the current page is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int currentPage;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Radius is 4dp converted to pixels, and the gap equals one diameter; at density 2 that is
        // 8px and 16px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        gap = radius * 2;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x66FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Follows the pager's page changes from now on and shows initialPosition as current. The
     * pager must already have its adapter, which gives the number of dots.
     */
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        // Rebinding the same pager only moves to the given page and adds no second listener.
        if (this.viewPager == viewPager) {
            setCurrentItem(initialPosition);
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter.");
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The dot count may have changed, so the view is measured again.
        requestLayout();
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Moves the pager as well; currentPage is set here too rather than waiting for the pager's
        // callback.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public int getCurrentItem() {
        return currentPage;
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space for at least one dot is reserved, so an unbound indicator still has a size.
        int count = Math.max(getPageCount(), 1);
        // With 3 pages, radius 8 and gap 16: 3*16 + 2*16 = 80 pixels plus padding, and the +1
        // covers what the int cast cuts off.
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2 + (count - 1) * gap + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Nothing is drawn with no pager or an empty adapter.
        if (count == 0) {
            return;
        }
        float rowWidth = count * radius * 2 + (count - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // The row is centered inside the padding, and each center steps by a diameter plus the
            // gap: with radius 8 and gap 16, the centers are left+8, left+40 and left+72.
            float cx = left + radius + i * (radius * 2 + gap);
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Set from the pager's own selection, swipes included, then redrawn.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
