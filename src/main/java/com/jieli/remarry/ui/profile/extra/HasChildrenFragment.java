/*
 * Shows one button per entry of the register_has_children string array and sends the user on
 * according to the tapped one. initData must find the container before initListeners builds the
 * buttons from the array into it. A click turns the tapped child position into an option index and
 * restyles every button through highlightSelected. It then picks the next fragment: option 0 goes
 * straight to PlanForMarriageFragment, and any other option passes a children_count value to
 * ChildrenDetailFragment.
 */
package com.jieli.remarry.ui.profile.extra;

import android.content.res.Resources;
import android.os.Bundle;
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

public class HasChildrenFragment extends AbsProfileFragment implements View.OnClickListener {
    private String[] options;
    private LinearLayout container;
    /**
     * Index of the tapped option, or -1 while nothing has been chosen.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_has_children_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Each view setup starts with no option chosen.
        selectedIndex = -1;

        LogReporter.sendViewLog(activity, 1031);
    }

    @Override
    public void initData() {
        container = (LinearLayout) findView(R.id.ll_has_children);
    }

    @Override
    public void initListeners() {
        Resources resources = activity.getResources();
        options = resources.getStringArray(R.array.register_has_children);
        // Buttons are appended after the container's leading non-option child, which is why option
        // i ends up at child i + 1.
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
        // Subtracting one removes the offset of the leading child, so a tap on child 3 gives
        // option 2.
        selectedIndex = parent.indexOfChild(v) - 1;
        highlightSelected(selectedIndex);
        // Option 0 skips the detail step. For example, option 2 reads item 2 of
        // register_has_children_value and sends it as children_count, so the string and value
        // arrays must list options in the same order.
        if (selectedIndex > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("children_count", ResourceUtil.getIntArrayItem(R.array.register_has_children_value, selectedIndex));
            replaceFragment(ChildrenDetailFragment.class, bundle);
        } else {
            replaceFragment(PlanForMarriageFragment.class, null);
        }
    }
}
