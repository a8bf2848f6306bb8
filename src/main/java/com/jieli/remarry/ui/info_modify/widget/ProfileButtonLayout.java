/*
 * Builds a vertical column of full-width buttons that act as single-choice options. Text size,
 * height, colors, the two backgrounds and the spacing come from layout attributes, with resource
 * defaults. setItems creates one button per string and tags it with its index. Each click moves
 * the selected look from the previously chosen button to the clicked one. The chosen index is kept
 * in current, read through getCurrent, and reported to an optional listener.
 */
package com.jieli.remarry.ui.info_modify.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;

/**
 * 纵向排列的单选按钮列表控件
 */
public class ProfileButtonLayout extends LinearLayout {
    private OnSelectListener listener;
    private Context context;
    private int textColor;
    private int selectedTextColor;
    private int textSize;
    private int itemHeight;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    /**
     * Index of the selected button, or -1 when nothing is chosen; it also serves as the child
     * index used to restore the previous button's look.
     */
    private int current = -1;
    private int spacing;

    public ProfileButtonLayout(Context context) {
        this(context, null);
    }

    public ProfileButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfileButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Read by index, so the order in R.styleable.ProfileButtonLayout must match the comment
        // below.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProfileButtonLayout);

        // 属性下标依次为：文字大小、按钮高度、文字颜色、选中文字颜色、普通背景、选中背景、间距
        textSize = array.getDimensionPixelSize(0, this.context.getResources().getDimensionPixelSize(R.dimen.button_text_size));
        itemHeight = array.getDimensionPixelSize(1, this.context.getResources().getDimensionPixelSize(R.dimen.button_item_height));
        textColor = array.getColor(2, getResources().getColor(R.color.black));
        selectedTextColor = array.getColor(3, getResources().getColor(R.color.white));

        // A drawable attribute that is not set yields null, so the bundled shapes are used
        // instead.
        normalBackground = array.getDrawable(4);
        if (normalBackground == null)
            normalBackground = getResources().getDrawable(R.drawable.btn_normal_bg_shape);

        selectedBackground = array.getDrawable(5);
        if (selectedBackground == null)
            selectedBackground = getResources().getDrawable(R.drawable.btn_select_bg_shape);

        spacing = array.getDimensionPixelSize(6, this.context.getResources().getDimensionPixelSize(R.dimen.button_item_spacing));
        array.recycle();

        setOrientation(VERTICAL);
        this.context = context;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 添加选项按钮
     *
     * @param items    选项
     * @param selected 默认选中项，如果不需要选中项则设置为-1
     */
    public void setItems(final String[] items, int selected) {
        // Null or empty input returns without touching existing buttons; otherwise buttons are
        // appended, so the click lookup by child index matches the tags only when no other
        // children were added first.
        if (items == null || items.length == 0) return;
        for (int i = 0; i < items.length; i++) {
            final Button button = new Button(context);
            button.setText(items[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setBackgroundDrawable(normalBackground);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            // Every button gets spacing above it and the last one also gets it below, so three
            // items use four gaps.
            params.topMargin = spacing;
            if (i == items.length - 1) {
                params.bottomMargin = spacing;
            }
            button.setTag(i);

            // A selected value outside 0..length-1, such as -1, matches no button and leaves
            // current unchanged.
            if (selected == i) {
                current = selected;
                button.setBackgroundDrawable(selectedBackground);
                button.setTextColor(selectedTextColor);
            }

            button.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The clicked button is styled as selected before the duplicate check, so
                    // clicking the current choice just reapplies its look and does not notify the
                    // listener.
                    button.setBackgroundDrawable(selectedBackground);
                    button.setTextColor(selectedTextColor);
                    if ((int) v.getTag() == current) return;
                    // The bounds check covers the -1 start state before the previous button is
                    // reset to the normal colors.
                    if (current >= 0 && current < getChildCount()) {
                        Button preBtn = (Button) getChildAt(current);
                        preBtn.setBackgroundDrawable(normalBackground);
                        preBtn.setTextColor(textColor);
                    }
                    current = (int) v.getTag();
                    if (listener != null) {
                        // The listener gets the new index and its string from the array captured
                        // when the buttons were created.
                        listener.onSelect(current, items[current]);
                    }
                }
            });
            addView(button, params);
        }
    }

    public int getCurrent() {
        return current;
    }

    public interface OnSelectListener {
        void onSelect(int index, String select);
    }

}
