/*
 * Compound view for entering one child's details. Gender is chosen with two buttons, age with the
 * upper thumb of a RangeSeekBar, and living together with a checkbox. Child views are looked up
 * and listeners attached in onFinishInflate, so the view must be inflated from XML before any
 * setter that touches a child view is called. Each user change is reported to PickStateListener
 * with the stored tag, but only after a gender has been chosen. The setters restore saved values,
 * and only setCohabit can trigger a report.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;

/**
 * Description:功能(选择后代详情细节)
 * ChildDetailPicker
 */

public class ChildDetailPicker extends LinearLayout implements View.OnClickListener {

    /**
     * Stays -1 until setTag(int) is called. This is a separate overload from View.setTag(Object),
     * so View.getTag does not see it; it is only passed back to the listener.
     */
    private int tag = -1;
    /**
     * -1 means no gender yet, 1 means the woman button and 0 the man button.
     */
    private int sex = -1;
    /**
     * 0 means under one year and maxAge (31) means over thirty.
     */
    private int age = 0;
    /**
     * 1 when the checkbox is checked, 2 when it is not.
     */
    private int cohabit = 2;


    private int maxAge = 100;

    private Drawable normalBackground;
    private Drawable selectedBackground;
    private int normalTextColor;
    private int selectedTextColor;

    private Button sexWomanBtn;
    private Button sexManBtn;

    private RangeSeekBar<Integer> ageSeekBar;
    private TextView ageText;
    private CheckBox cohabitCheck;
    private TextView titleText;
    private View splitLine;
    private PickStateListener pickStateListener;

    public ChildDetailPicker(Context context) {
        super(context);
    }

    public ChildDetailPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildDetailPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        sexWomanBtn = (Button) findViewById(R.id.btn_sex_woman);
        sexManBtn = (Button) findViewById(R.id.btn_sex_man);
        splitLine = findViewById(R.id.view_split_line);
        ageSeekBar = (RangeSeekBar<Integer>) findViewById(R.id.seekBar_age);
        titleText = (TextView) findViewById(R.id.tv_child_detail_picker_title);
        ageText = (TextView) findViewById(R.id.tv_age);
        cohabitCheck = (CheckBox) findViewById(R.id.cb_cohabit);
        // The seek bar runs from 0 to 31, where 0 stands for under one year and 31 for over
        // thirty; the upper thumb starts at 0.
        maxAge = 31;
        ageSeekBar.setRangeValues(0, maxAge);
        ageSeekBar.setSelectedMaxValue(0);
    }

    private void bindListeners() {
        sexWomanBtn.setOnClickListener(this);
        sexManBtn.setOnClickListener(this);
        ageSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			// Only the upper thumb's value is used as the age; the lower value is ignored.
			@Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                age = maxValue;
                setAgeTxt(age);
                notifyStateChanged();
            }
        });

        cohabitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isApplyChecked) {
                // Passes the check change to the VdsAgent hook before handling it.
                VdsAgent.onCheckedChanged(this, compoundButton, isApplyChecked);
                cohabit = isApplyChecked ? 1 : 2;
                notifyStateChanged();
            }
        });
    }

    private void notifyStateChanged() {
        // No report is sent until a gender is chosen, so the listener never receives sex -1.
        if (sex != -1 && pickStateListener != null) {
            pickStateListener.onPickStateChanged(tag, sex, age, cohabit);
        }
    }

    /**
     * Branches on the field, not the parameter; every caller sets the field first, so the two
     * agree. Example: 0 shows the under-one text, 31 shows the over-thirty text, 5 shows "5"
     * followed by the years string.
     */
    private void setAgeTxt(int age) {
        String ageStr;
        if (this.age == 0) {
            this.age = 0;
            ageStr = getContext().getString(R.string.age_less_than_1);
        } else if (this.age == maxAge) {
            this.age = 31;
            ageStr = getContext().getString(R.string.age_more_than_30);
        } else {
            this.age = age;
            ageStr = TextUtils.concat(String.valueOf(this.age), getContext().getString(R.string.years)).toString();
        }
        ageText.setText(ageStr);
    }

    public void setTextColors(int normalTextColor, int selectedTextColor) {
        // Only stores the colours; they take effect the next time a gender is selected.
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
    }

    public void setBackgrounds(Drawable normalBackground, Drawable selectedBackground) {
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        // Resets both buttons to the normal background; sex is left unchanged.
        sexWomanBtn.setBackgroundDrawable(this.normalBackground);
        sexManBtn.setBackgroundDrawable(this.normalBackground);
    }

    public boolean isGenderSelected() {
        return sex != -1;
    }

    public int getAge() {
        return age;
    }

    public int getCohabit() {
        return cohabit;
    }

    public int getSex() {
        return sex;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Passes the click to the VdsAgent hook before handling it.
        VdsAgent.onClick(this, view);
        if (view == sexWomanBtn) {
            sex = 1;
            sexManBtn.setBackgroundDrawable(normalBackground);
            sexManBtn.setTextColor(normalTextColor);
            sexWomanBtn.setBackgroundDrawable(selectedBackground);
            sexWomanBtn.setTextColor(selectedTextColor);
            notifyStateChanged();
        } else if (view == sexManBtn) {
            sex = 0;
            sexWomanBtn.setBackgroundDrawable(normalBackground);
            sexWomanBtn.setTextColor(normalTextColor);
            sexManBtn.setBackgroundDrawable(selectedBackground);
            sexManBtn.setTextColor(selectedTextColor);
            notifyStateChanged();
        }
        // Only the two gender buttons use this listener, so the divider appears once a gender is
        // chosen.
        splitLine.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound before listeners are attached, because bindListeners uses the fields
        // that bindViews sets.
        bindViews();
        bindListeners();
    }

    /**
     * Moves the upper thumb and refreshes the label to match the restored age.
     */
    public void setAge(int age) {
        this.age = age;
        ageSeekBar.setSelectedMaxValue(this.age);
        setAgeTxt(age);
    }

    public void setCohabit(int cohabit) {
        this.cohabit = cohabit;
        // Any value other than 2 checks the box. If the checked state changes, the checkbox
        // listener runs and sets cohabit to 1 or 2 and notifies. Example: setCohabit(3) on an
        // unchecked box ends with cohabit 1.
        if (this.cohabit == 2) {
            cohabitCheck.setChecked(false);
        } else {
            cohabitCheck.setChecked(true);
        }
    }

    public void setGender(int sex) {
        // Unlike onClick, this does not notify the listener. Values other than 0 and 1 are stored
        // but change no button styling.
        this.sex = sex;
        if (this.sex == 1) {
            sexManBtn.setBackgroundDrawable(normalBackground);
            sexManBtn.setTextColor(normalTextColor);
            sexWomanBtn.setBackgroundDrawable(selectedBackground);
            sexWomanBtn.setTextColor(selectedTextColor);
        } else if (this.sex == 0) {
            sexWomanBtn.setBackgroundDrawable(normalBackground);
            sexWomanBtn.setTextColor(normalTextColor);
            sexManBtn.setBackgroundDrawable(selectedBackground);
            sexManBtn.setTextColor(selectedTextColor);
        }
        splitLine.setVisibility(VISIBLE);
    }

    public void setOnPickStateChangedListener(PickStateListener listener) {
        this.pickStateListener = listener;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(CharSequence titleStr) {
        titleText.setText(titleStr);
    }

    /**
     * Receives the tag with the current gender, age and cohabit values after each user change,
     * once a gender is set.
     */
    public interface PickStateListener {
        void onPickStateChanged(int tag, int sex, int age, int cohabit);
    }
}
