/*
 * Shows the income choices as a column of buttons built from the register_salary string array and
 * saves the chosen one into the shared profile. The buttons are appended after an existing first
 * child of the container, so option i sits at child i + 1; updateSelection and the click handler
 * both use that offset. A click highlights the chosen button, looks up the matching entry of
 * register_salary_value by position and moves on to NicknameFragment.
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

public class IncomeFragment extends AbsProfileFragment implements View.OnClickListener {

    private LinearLayout optionContainer;

    private String[] salaryOptions;
    /**
     * -1 until a button is clicked.
     */
    private int selectedIndex;

    private void updateSelection(int index) {
        int count = optionContainer.getChildCount();

        // Child 0 is not an option, so the loop starts at 1 and the chosen option is child index +
        // 1.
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
        LogReporter.sendViewLog(activity, 1029);
    }

    @Override
    public void initData() {
        optionContainer = (LinearLayout) findView(R.id.ll_income);
    }

    @Override
    public void initListeners() {
        salaryOptions = activity.getResources().getStringArray(R.array.register_salary);

        for (int i = 0; i < salaryOptions.length; i++) {
            Button b = createButton(i, salaryOptions.length, salaryOptions[i]);
            optionContainer.addView(b);
            b.setOnClickListener(this);
        }

    }

    @Override
    public void initOthers() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_income_layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ViewGroup parent = (ViewGroup) v.getParent();
        // For example, the first option button is child 1, giving index 0 and the first
        // register_salary_value entry.
        int index = parent.indexOfChild(v) - 1;
        selectedIndex = index;

        updateSelection(selectedIndex);
        basicProfile.salary = ResourceUtil.getIntArrayItem(R.array.register_salary_value, selectedIndex);
        replaceFragment(NicknameFragment.class, null);
    }
}
