/*
 * Shows one button per entry of register_other_has_children. On a tap it highlights the button,
 * stores the matching value in extraProfile.childCondition and moves to IssueFragment. initData
 * must find the container before initListeners builds the buttons from the string array into it.
 * Button order must match register_other_has_children_value, because the tapped position indexes
 * that value array directly.
 */
package com.jieli.remarry.ui.profile.extra;

import android.content.res.Resources;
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

public class OtherHasChildrenFragment extends AbsProfileFragment implements View.OnClickListener {
    private String[] options;
    private LinearLayout container;
    /**
     * -1 until a button is tapped.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_has_children_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        selectedIndex = -1;

        LogReporter.sendViewLog(activity, 1038);
    }

    @Override
    public void initData() {
        container = (LinearLayout) findView(R.id.ll_other_has_children);
    }

    @Override
    public void initListeners() {
        Resources resources = activity.getResources();
        options = resources.getStringArray(R.array.register_other_has_children);
        // Each button is appended after the container's leading non-option child.
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            Button button = createButton(i, options.length, option);
            container.addView(button);
            button.setOnClickListener(this);
        }
    }

    // The first child is not an option button, so option i sits at child i + 1.
    private void highlightSelected(int index) {
        int count = container.getChildCount();
        for (int i = 1; i < count; i++) {
            View view = container.getChildAt(i);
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
    public void initOthers() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ViewGroup parent = (ViewGroup) v.getParent();
        // Child position minus one gives the option index, so a tap on child 1 is option 0.
        selectedIndex = parent.indexOfChild(v) - 1;
        highlightSelected(selectedIndex);
        // Reads the value array at the same index, so option 2 stores item 2 of
        // register_other_has_children_value. There is no confirm step: every tap saves and
        // navigates at once.
        extraProfile.childCondition = ResourceUtil.getIntArrayItem(
                R.array.register_other_has_children_value, selectedIndex);
        replaceFragment(IssueFragment.class, null);
    }
}
