/*
 * Shows one button per divorce-years label. A tap highlights that button, stores the matching
 * entry of register_divorce_years_value in extraProfile.divorceYears, and shows
 * DivorceReasonFragment. Child 0 of the container is treated as not being a year button. The label
 * index is therefore the child position minus 1, and the highlight and the value lookup both use
 * it.
 */
package com.jieli.remarry.ui.profile.extra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.ResourceUtil;

/**
 * 离婚年限
 */
public class DivorceYearsFragment extends AbsProfileFragment implements View.OnClickListener {
    private LinearLayout yearContainer;
    private String[] yearLabels;
    /**
     * -1 until a button is tapped.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_divorce_years_layout;
    }

    /**
     * selected is a label index. Child startIndex + selected gets the filled background and white
     * text, and every other child from 1 on gets the border and the normal text colour; for
     * example, selected 2 highlights child 3. Each of these children is cast to Button.
     */
    private void highlightYear(int selected) {
        int startIndex = 1;
        int count = yearContainer.getChildCount();
        for (int i = startIndex; i < count; i++) {
            View view = yearContainer.getChildAt(i);
            if (i == startIndex + selected) {
                normalBackground.applyTo(view);
                ((Button) view).setTextColor(whiteColor);
            } else {
                borderBackground.applyTo(view);
                ((Button) view).setTextColor(textColor);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        selectedIndex = -1;
        LogReporter.sendViewLog(activity, 1035);
    }

    @Override
    public void initData() {
        yearContainer = findView(R.id.ll_divorce_years);
    }

    @Override
    public void initListeners() {
        yearLabels = activity.getResources().getStringArray(R.array.register_divorce_years);
        int childCount = yearLabels.length;
        for (int i = 0; i < childCount; i++) {
            Button button = createButton(i, childCount, yearLabels[i]);
            yearContainer.addView(button);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void initOthers() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Tapping the third year button gives child index 3 and selectedIndex 2.
        int index = ((ViewGroup) v.getParent()).indexOfChild(v);
        selectedIndex = index - 1;
        highlightYear(selectedIndex);

        // The value comes from the parallel value array at the same index, not from the label
        // text.
        extraProfile.divorceYears = ResourceUtil.getIntArrayItem(R.array.register_divorce_years_value, selectedIndex);

        replaceFragment(DivorceReasonFragment.class, null);
    }
}
