/*
 * Lets the user pick an age range on two wheels, a lower bound and an upper bound, and keeps the
 * choice as selectedMin and selectedMax, where -1 stands for the not-limited label. Callers set
 * the bounds with setRange and setOffset, then call setSelectedRange once the views are bound,
 * which fills both wheels and scrolls them to the stored values. Moving the lower wheel rebuilds
 * the upper list so it starts offset above the new lower age. On OK the wheel indices are turned
 * back into ages before the listener is told to confirm.
 */
package com.jieli.remarry.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AgeRangeDialog extends BaseDialog implements View.OnClickListener {

    private WheelView<String> ageLowerWheel;
    private WheelView<String> ageUpperWheel;

    private Button okButton;
    private Button cancelButton;

    /**
     * firstValue and lastValue bound the lower wheel's ages inclusively; minValue and maxValue
     * bound the upper wheel, and minValue is only used as its start when the lower bound is not
     * limited.
     */
    private int firstValue;
    private int lastValue;

    private int minValue;
    private int maxValue;

    /**
     * Gap added to the chosen lower age to get the first upper age, so with offset 1 a lower age
     * of 30 makes the upper list start at 31.
     */
    private int offset;

    /**
     * When true, both wheels get the not-limited label at index 0 and every age index shifts up by
     * one.
     */
    private boolean hasNotLimitedOption;

    public AgeRangeDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Five sixths of the screen width, e.g. 900 px on a 1080 px screen, with the height
        // fitting the content.
        attributes.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    private final int unsetValue = -1;

    /**
     * selectedMin == -1：表示未选择
     * selectedMax == -1: 表示未选择
     */
    private int selectedMin;
    private int selectedMax;

    /**
     * Needs bindViews to have run and setRange and setOffset to have been called first, since
     * refreshWheels reads the wheels, the label text and the range fields.
     */
    public void setSelectedRange(int min, int max) {
        this.selectedMin = min;
        this.selectedMax = max;

        refreshWheels();
    }

    public void setRange(int firstValue, int lastValue, int minValue, int maxValue,
                         boolean hasNotLimitedOption) {
        this.firstValue = firstValue;
        this.lastValue = lastValue;

        this.minValue = minValue;
        this.maxValue = maxValue;

        this.hasNotLimitedOption = hasNotLimitedOption;
    }

    @Override
    protected void bindViews() {
        ageLowerWheel = (WheelView<String>) findView(R.id.wheelView_age_lower_limit);
        ageUpperWheel = (WheelView<String>) findView(R.id.wheelView_age_upper_limit);
        okButton = (Button) findView(R.id.btn_ok);
        cancelButton = (Button) findView(R.id.btn_cancel);

        // Read here because buildMinItems and buildMaxItems put this label into the wheel lists.
        notLimitedText = getContext().getString(R.string.notlimited);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    protected void initViews() {
        ageLowerWheel.setSelectorColor(getContext().getResources()
                .getColor(R.color.register_base_color));
        ageLowerWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(getContext(), 2.5f));
        ageLowerWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(getContext(), 5f));
        ageLowerWheel.setTextSize(17);
        ageLowerWheel.setOffset(1);

        // Rebuilding the upper list from the new lower age and jumping to its first item keeps the
        // upper bound from sitting below lower age plus offset; with the label on, that first item
        // is the not-limited label.
        ageLowerWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<String>() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                int minAge = indexToMin(selectedIndex);
                ageUpperWheel.setItems(buildMaxItems(minAge));
                ageUpperWheel.setSelection(0);
            }
        });

        ageUpperWheel.setSelectorColor(getContext().getResources()
                .getColor(R.color.register_base_color));
        ageUpperWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(getContext(), 2.5f));
        ageUpperWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(getContext(), 5f));
        ageUpperWheel.setTextSize(17);
        ageUpperWheel.setOffset(1);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private String notLimitedText;

    private List<String> buildMinItems() {
        List<String> items;

        int start = firstValue;
        int end = lastValue;

        // Capacity counts the extra label slot, e.g. 18 to 20 with the label gives 4 items: label,
        // 18, 19, 20.
        int total = hasNotLimitedOption ? end - start + 2 : end - start + 1;
        items = new ArrayList<>(total);

        for (int i = start; i <= end; i++) {
            // The label is added once, just before the first age, so it lands at index 0.
            if (i == start && hasNotLimitedOption) {
                items.add(notLimitedText);
            }

            items.add(String.valueOf(i));
        }

        return items;
    }

    private List<String> buildMaxItems(int age) {
        List<String> items;

        // With no label option and an age of -1, start becomes offset - 1; only with the label
        // does -1 switch the start to minValue.
        int start = offset + age;
        if (hasNotLimitedOption && age == -1) { //下限为“不限”时，上限从最小值开始
            start = minValue;
        }

        int end = maxValue;
        // If lower age plus offset is above maxValue, the list holds only the label, so the wheel
        // is never empty.
        if (start > end) { //异常情况
            items = new ArrayList<>(1);
            items.add(notLimitedText);
        } else {
            // Example: age 30, offset 1, maxValue 35 with the label gives start 31 and 6 items:
            // label, then 31 to 35.
            int total = hasNotLimitedOption ? end - start + 2 : end - start + 1;
            items = new ArrayList<>(total);

            for (int i = start; i <= end; i++) {
                if (i == start && hasNotLimitedOption) {
                    items.add(notLimitedText);
                }

                items.add(String.valueOf(i));
            }
        }

        return items;
    }

    private void refreshWheels() {
        ageLowerWheel.setItems(buildMinItems());
        // Built from selectedMin so the upper list matches the stored lower bound before its
        // selection index is worked out below.
        ageUpperWheel.setItems(buildMaxItems(selectedMin));

        if (selectedMin == -1) {
            ageLowerWheel.setSelection(0);
        } else {
            // Example: selectedMin 25 and firstValue 18 give 7, and 8 when the label takes index
            // 0.
            int offset = selectedMin - firstValue;
            int index = hasNotLimitedOption ? offset + 1 : offset;
            ageLowerWheel.setSelection(index);
        }

        if (selectedMax == -1) {
            ageUpperWheel.setSelection(0);
        } else {
            // Example: min 30, offset 1 and max 35 give a start of 31 and index 35 - 31 + 1 = 5.
            // Index 0 is the label and 31 is at index 1. A "not limited" min starts at minValue,
            // as in buildMaxItems().
            int offset = hasNotLimitedOption && selectedMin == -1 ? minValue : selectedMin + this.offset;
            int index = hasNotLimitedOption ? selectedMax - offset + 1 : selectedMax - offset;
            ageUpperWheel.setSelection(index);
        }
    }

    /**
     * Inverse of buildMinItems: with the label, index 0 gives -1 and index 3 with firstValue 18
     * gives 20; without it, index 3 gives 21.
     */
    private int indexToMin(int index) {
        int min = -1;

        if (hasNotLimitedOption) { //首项为“不限”
            if (index != 0) {
                min = firstValue + index - 1;
            }
        } else {
            min = firstValue + index;
        }

        return min;
    }

    /**
     * Inverse of buildMaxItems for the given lower age: with the label, min 30, offset 1 and index
     * 5 give 31 + 5 - 1 = 35, a not-limited min counts from minValue, and index 0 gives -1.
     */
    private int indexToMax(int min, int index) {
        int max = -1;

        if (hasNotLimitedOption) { //首项为“不限”
            if (index != 0) {
                int start = min == -1 ? minValue : offset + min;
                max = start + index - 1;
            }
        } else {
            // Without the label, index 0 is already the first age, min + offset.
            max = offset + min + index;
        }


        return max;
    }

    /**
     * Hold the range given to setSelectedRange until OK is pressed, then the values read back from
     * the wheels; Cancel leaves them as they were.
     */
    public int getSelectedMin() {
        return selectedMin;
    }

    public int getSelectedMax() {
        return selectedMax;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_ok:
                // The lower age is decoded first because the upper index only has meaning relative
                // to it.
                selectedMin = indexToMin(ageLowerWheel.getSelectedIndex());
                selectedMax = indexToMax(selectedMin, ageUpperWheel.getSelectedIndex());

                // Dismissed before the callback, and the new values are already stored, so the
                // listener can read getSelectedMin and getSelectedMax.
                dismiss();

                if (listener != null) {
                    listener.onConfirm();
                }

                break;
            case R.id.btn_cancel:
                dismiss();

                if (listener != null) {
                    listener.onCancel();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_age_range_layout;
    }
}
