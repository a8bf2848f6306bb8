package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count from 0 to MAX_NUM with a minus button on the left and a plus button on the right. The
 * type names the member being counted (e.g. the index of a sibling kind) and is handed back with
 * each change.
 */
public class NumberPickerView extends LinearLayout implements View.OnClickListener {

    public static final int MAX_NUM = 9;

    private int type;
    private int curNum;
    private TextView minusView;
    private TextView numView;
    private TextView plusView;
    private OnNumberChangeListener listener;

    public interface OnNumberChangeListener {
        /**
         * member is the picker's type, number the new count.
         */
        void onNumberChanged(int member, int number);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(32);
        minusView = createButton(context, "\u2212");
        addView(minusView, new LayoutParams(size, size));
        numView = new TextView(context);
        numView.setGravity(Gravity.CENTER);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        numView.setTextColor(0xFF333333);
        addView(numView, new LayoutParams(dp(40), size));
        plusView = createButton(context, "+");
        addView(plusView, new LayoutParams(size, size));
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        showNum();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        GradientDrawable frame = new GradientDrawable();
        frame.setShape(GradientDrawable.OVAL);
        frame.setColor(Color.WHITE);
        frame.setStroke(dp(1), 0xFF909090);
        button.setBackgroundDrawable(frame);
        return button;
    }

    /**
     * A button at the end of the range is greyed out and does nothing.
     */
    private void showNum() {
        numView.setText(String.valueOf(curNum));
        minusView.setEnabled(curNum > 0);
        minusView.setTextColor(curNum > 0 ? 0xFF333333 : 0xFFCCCCCC);
        plusView.setEnabled(curNum < MAX_NUM);
        plusView.setTextColor(curNum < MAX_NUM ? 0xFF333333 : 0xFFCCCCCC);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Shows num without reporting it. Values outside 0..MAX_NUM are brought into it, so -1 (not
     * set) shows 0.
     */
    public void setCurNum(int num) {
        curNum = Math.max(0, Math.min(MAX_NUM, num));
        showNum();
    }

    public void setListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int num = curNum;
        if (v == minusView && curNum > 0) {
            num = curNum - 1;
        } else if (v == plusView && curNum < MAX_NUM) {
            num = curNum + 1;
        }
        if (num != curNum) {
            curNum = num;
            showNum();
            if (listener != null) {
                listener.onNumberChanged(type, curNum);
            }
        }
    }
}
