/*
 * Shows the education choices as a column of buttons built from the education string array and
 * saves the chosen one into the shared profile. The buttons are appended to the container after an
 * existing first child, so option i sits at child i + 1; the click handler and updateSelection
 * both depend on that offset. A click highlights the chosen button, maps its position through the
 * parallel education_value integer array and moves on to IncomeFragment.
 */
package com.jieli.remarry.ui.profile.basic;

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

public class EducationFragment extends AbsProfileFragment implements View.OnClickListener {

    private LinearLayout optionContainer;

    private String[] educationOptions;
    /**
     * -1 until a button is clicked.
     */
    private int selectedIndex;

    private void updateSelection(int index) {
        int count = optionContainer.getChildCount();

        // Starts at child 1 because child 0 is not an option button; the chosen option is child
        // index + 1.
        for (int i = 1; i < count; i++) {
            View view = optionContainer.getChildAt(i);
            if (i == index + 1) {
                normalBackground.apply(view);
                ((Button) view).setTextColor(whiteColor);
            } else {
                borderBackground.apply(view);
                ((Button) view).setTextColor(textColor);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        selectedIndex = -1;
        LogReporter.sendViewLog(activity, 1028);
    }

    @Override
    public void initData() {
        optionContainer = (LinearLayout) findView(R.id.ll_education);
    }

    @Override
    public void initListeners() {
        educationOptions = activity.getResources().getStringArray(R.array.education);

        for (int i = 0; i < educationOptions.length; i++) {
            Button b = createButton(i, educationOptions.length, educationOptions[i]);
            optionContainer.addView(b);
            b.setOnClickListener(this);
        }

    }

    @Override
    public void initOthers() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_education_layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ViewGroup parent = (ViewGroup) v.getParent();
        // For example, the third option button is child 3, so index is 2 and education_value item
        // 2 is stored.
        int index = parent.indexOfChild(v) - 1;
        selectedIndex = index;

        updateSelection(selectedIndex);
        basicProfile.education = ResourceUtil.getIntArrayItem(R.array.education_value, selectedIndex);
        replaceFragment(IncomeFragment.class, null);
    }
}
