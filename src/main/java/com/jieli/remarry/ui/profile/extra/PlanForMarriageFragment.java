/*
 * Lists the plan_for_marriage options as buttons and turns a tap into a value from
 * plan_for_marriage_value. initData must look up the container before initListeners builds the
 * buttons into it, each with this fragment as its listener. A click highlights the choice through
 * highlightSelected. It then either posts the value as a TypedPayload when GuideProfileActivity
 * hosts the fragment, or stores it in extraProfile.remarriagePlan and continues to
 * WantChildrenFragment.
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
import com.jieli.remarry.event.TypedPayload;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.ui.profile.GuideProfileActivity;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.ResourceUtil;

import org.greenrobot.eventbus.EventBus;

public class PlanForMarriageFragment extends AbsProfileFragment implements View.OnClickListener {
    private String[] options;
    private LinearLayout container;
    /**
     * Option index of the last tap, -1 until then.
     */
    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_marraige_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        selectedIndex = -1;

        LogReporter.sendViewLog(activity, 1079);
    }

    @Override
    public void initData() {
        container = (LinearLayout) findView(R.id.ll_plan_for_marraige);
    }

    @Override
    public void initListeners() {
        Resources resources = activity.getResources();
        options = resources.getStringArray(R.array.plan_for_marriage);
        // Options are appended after the container's first child, which holds no option.
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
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
        // One less than the child index because of the leading child, so a tap on child 1 gives
        // option 0.
        selectedIndex = parent.indexOfChild(v) - 1;
        highlightSelected(selectedIndex);
        // In the guide the plan goes to GuideProfileActivity, which saves it.
        if (activity instanceof GuideProfileActivity) {
            // The same index reads the value array, so the string and value arrays must list
            // options in the same order; option 1 posts item 1.
            EventBus.getDefault().post(new TypedPayload(2,
                    ResourceUtil.getIntArrayItem(R.array.plan_for_marriage_value, selectedIndex)));
            // Returning early keeps the guide flow from writing extraProfile or navigating.
            return;
        }
        // Outside the guide, the value is kept in the shared profile before the next step.
        extraProfile.remarriagePlan=ResourceUtil.getIntArrayItem(R.array.plan_for_marriage_value, selectedIndex);
        replaceFragment(WantChildrenFragment.class, null);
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
