/*
 * Draws a coloured divider under list rows and reserves space for it. getItemOffsets adds height
 * pixels below each row that hasLine accepts, and onDraw fills exactly that gap, so both use the
 * same check.
 */
package com.jieli.remarry.base.widget.xrecylerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A line under each row of a vertical list, indented leftMargin dp from the left and height dp
 * high. In an XRecyclerView only the adapter's own rows get a line, not the refresh header, the
 * header views or the footer.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftMargin;
    private final int height;
    private final Paint paint = new Paint();

    public LineItemDecoration(Context context, int leftMargin, int height, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converted from dp to px: 16 dp at density 3.0 is 48 px.
        this.leftMargin = Math.round(leftMargin * density);
        // Never under 1 px, so a height of 0 dp still draws a hairline.
        this.height = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics())));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no space and no line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return !(parent instanceof XRecyclerView) || ((XRecyclerView) parent).isContentPosition(position);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This is the top of the gap that getItemOffsets reserves. It is shifted by
            // translationY so the line follows a row that is animating.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
