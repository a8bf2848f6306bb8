/*
 * Asks one question about a partner's house using two buttons, and moves to
 * OtherHasChildrenFragment after any tap. The tapped button is filled and whitened while the other
 * is outlined. extraProfile.wantHouse becomes 1 for the has-house button or -1 for not limited.
 */
package com.jieli.remarry.ui.profile.extra;

import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;

public class OtherHasHouseFragment extends AbsProfileFragment implements View.OnClickListener {
    private Button hasHouseButton;
    private Button notLimitedButton;

    private int selectedIndex;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_has_house_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        selectedIndex = -1;

        LogReporter.sendViewLog(activity, 1037);
    }

    @Override
    public void initData() {
        hasHouseButton = (Button) findView(R.id.btn_has_house);
        notLimitedButton = (Button) findView(R.id.btn_not_limited);
    }

    @Override
    public void initListeners() {
        // Both buttons start outlined, so neither looks chosen on entry.
        borderBackground.apply(hasHouseButton);
        borderBackground.apply(notLimitedButton);
    }

    @Override
    public void initOthers() {
        // Uses the buttons that initData looked up, so the lookups must already have run.
        hasHouseButton.setOnClickListener(this);
        notLimitedButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_has_house:
                borderBackground.apply(notLimitedButton);
                notLimitedButton.setTextColor(textColor);
                normalBackground.apply(hasHouseButton);
                hasHouseButton.setTextColor(whiteColor);
                extraProfile.wantHouse = 1;
                break;
            case R.id.btn_not_limited:
                borderBackground.apply(hasHouseButton);
                hasHouseButton.setTextColor(textColor);
                normalBackground.apply(notLimitedButton);
                notLimitedButton.setTextColor(whiteColor);
                // -1 here marks no limit, whereas the user's own house answer in
                // HasHouseCarFragment is 1 or 0.
                extraProfile.wantHouse = -1;
                break;
        }

        // Runs after the switch for any click, so tapping either button saves and navigates in one
        // step.
        replaceFragment(OtherHasChildrenFragment.class, null);
    }
}
