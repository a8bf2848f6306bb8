/*
 * Shows the register_want_children options as buttons. On a tap it stores the matching
 * register_want_children_value in extraProfile.wantChild and moves to DivorceYearsFragment. Unlike
 * the other option screens, it uses the root view itself as the button container. initData sets
 * that container before initListeners fills it.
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

public class WantChildrenFragment extends AbsProfileFragment implements View.OnClickListener {
    private String[] options;
    private LinearLayout container;
    /**
     * -1 until the first tap.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_want_children_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        selectedIndex = -1;

        LogReporter.sendViewLog(activity, 1033);
    }

    @Override
    public void initData() {
        // The layout root must be a LinearLayout for this cast. Options are added straight to it,
        // after its existing first child.
        LinearLayout rootLayout = (LinearLayout) rootView;
        container = rootLayout;
    }

    @Override
    public void initListeners() {
        Resources resources = activity.getResources();
        options = resources.getStringArray(R.array.register_want_children);
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            // The total count goes with each index so createButton sees every button's position in
            // the list.
            Button button = createButton(i, options.length, option);
            container.addView(button);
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
        ViewGroup parent = (ViewGroup) v.getParent();
        // Removes the offset of the root's first child, so a tap on child 2 gives option 1.
        selectedIndex = parent.indexOfChild(v) - 1;
        highlightSelected(selectedIndex);
        // Uses the same index into the value array, so both arrays must list options in the same
        // order. Each tap saves and navigates at once.
        extraProfile.wantChild=ResourceUtil.getIntArrayItem(R.array.register_want_children_value, selectedIndex);
        replaceFragment(DivorceYearsFragment.class, null);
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
}
