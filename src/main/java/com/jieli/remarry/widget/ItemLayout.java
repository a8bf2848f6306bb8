package com.jieli.remarry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;

/**
 * One row of a settings or profile form: a title on the left (android:text), a value on the right
 * and an arrow at the end, all in a bar at the top of the row. Views the layout puts inside the
 * row come under that bar (the row is vertical, whatever orientation the layout gives) and the
 * whole is centered in the row's height. The row also keeps the current value of its field (for
 * example a code), apart from the text it shows.
 */
public class ItemLayout extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;
    private View arrowView;
    private String currentValue;

    public ItemLayout(Context context) {
        this(context, null);
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setMinimumHeight(dp(30));

        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTextView.setTextColor(0xFF333333);
        bar.addView(leftTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTextView.setTextColor(0xFF909090);
        rightTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rightParams.leftMargin = dp(10);
        bar.addView(rightTextView, rightParams);

        arrowView = new ArrowView(context);
        LayoutParams arrowParams = new LayoutParams(dp(7), dp(12));
        arrowParams.leftMargin = dp(10);
        bar.addView(arrowView, arrowParams);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout);
            leftTextView.setText(a.getText(R.styleable.ItemLayout_android_text));
            a.recycle();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setLeftText(CharSequence text) {
        leftTextView.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
    }

    /**
     * colorRes is a colour resource id, e.g. R.color.profile_item_text_enable.
     */
    public void setLeftTextColor(int colorRes) {
        leftTextView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * colorRes is a colour resource id, e.g. R.color.profile_item_text_disable.
     */
    public void setRightTextColor(int colorRes) {
        rightTextView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftTextVisible(int visibility) {
        leftTextView.setVisibility(visibility);
    }

    /**
     * Shows or hides the arrow. A hidden arrow leaves rightMargin pixels after the value, so the
     * value stays in line with the values of rows that show an arrow.
     */
    public void setArrowVisible(boolean visible, int rightMargin) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
        LayoutParams params = (LayoutParams) rightTextView.getLayoutParams();
        params.rightMargin = visible ? 0 : rightMargin;
        rightTextView.setLayoutParams(params);
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * A grey chevron pointing right.
     */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(0xFFBBBBBB);
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            path.reset();
            path.moveTo(inset, inset);
            path.lineTo(getWidth() - inset, getHeight() / 2f);
            path.lineTo(inset, getHeight() - inset);
            canvas.drawPath(path, paint);
        }
    }
}
