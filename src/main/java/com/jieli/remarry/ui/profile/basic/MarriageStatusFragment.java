/*
 * Asks whether the user is divorced or widowed with two buttons and saves the answer into the
 * shared profile. Both buttons start with the border background. A click fills the chosen button
 * and resets the other, sets maritalStatus to 3 or 4 and moves on to LocationFragment.
 */
package com.jieli.remarry.ui.profile.basic;

import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;

public class MarriageStatusFragment extends AbsProfileFragment implements View.OnClickListener {

    private Button divorceButton;
    private Button widowButton;

    @Override
    public void initViews() {
        super.initViews();
        LogReporter.sendViewLog(activity, 1022);
    }

    @Override
    public void initData() {
        divorceButton = (Button) findView(R.id.btn_divorce);
        widowButton = (Button) findView(R.id.btn_widow);
    }

    @Override
    public void initListeners() {
        // Both buttons start unselected, with the border background and no fill.
        borderBackground.apply(divorceButton);
        borderBackground.apply(widowButton);
    }

    @Override
    public void initOthers() {
        divorceButton.setOnClickListener(this);
        widowButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_marriage_status;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // 离异
            case R.id.btn_divorce:
                // The other button is reset first so that only one button ever shows as filled.
                borderBackground.apply(widowButton);
                widowButton.setTextColor(textColor);

                normalBackground.apply(divorceButton);
                divorceButton.setTextColor(whiteColor);

                basicProfile.maritalStatus = 3;
                replaceFragment(LocationFragment.class, null);
                break;
            // 丧偶
            case R.id.btn_widow:

                borderBackground.apply(divorceButton);
                divorceButton.setTextColor(textColor);

                normalBackground.apply(widowButton);
                widowButton.setTextColor(whiteColor);

                basicProfile.maritalStatus = 4;
                replaceFragment(LocationFragment.class, null);
                break;
        }
    }
}
