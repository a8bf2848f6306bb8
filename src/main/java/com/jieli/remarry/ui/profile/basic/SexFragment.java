/*
 * First profile step: two image buttons choose a gender. A tap records the choice in the shared
 * basicProfile and goes straight on to MarriageStatusFragment. Both buttons start outlined. The
 * tapped one gets the filled background and the checked icon, and the other gets the outline and
 * the unchecked icon, so only one looks chosen.
 */
package com.jieli.remarry.ui.profile.basic;

import android.view.View;
import android.widget.ImageButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;

public class SexFragment extends AbsProfileFragment implements View.OnClickListener {
    private ImageButton manButton;
    private ImageButton womanButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sex_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        LogReporter.sendViewLog(activity, 1021);
    }

    @Override
    public void initData() {
        manButton = findView(R.id.imgBtn_sex_man);
        womanButton = findView(R.id.imgBtn_sex_woman);
    }

    @Override
    public void initListeners() {
        // Both start with the border style, so neither looks chosen on entry.
        borderBackground.applyTo(manButton);
        borderBackground.applyTo(womanButton);
    }

    @Override
    public void initOthers() {
        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.imgBtn_sex_man:
                // The other button is reset before this one is highlighted, so only one shows the
                // checked state.
                borderBackground.applyTo(womanButton);
                womanButton.setImageResource(R.mipmap.icon_register_woman_unchecked);
                normalBackground.applyTo(manButton);
                manButton.setImageResource(R.mipmap.icon_register_man_checked);
                // The man button stores 0 and the woman button stores 1; NicknameFragment later
                // sends this value when it loads nicknames.
                basicProfile.gender = 0;
                replaceFragment(MarriageStatusFragment.class, null);
                break;
            case R.id.imgBtn_sex_woman:
                borderBackground.applyTo(manButton);
                manButton.setImageResource(R.mipmap.icon_register_man_unchecked);
                normalBackground.applyTo(womanButton);
                womanButton.setImageResource(R.mipmap.icon_register_woman_checked);
                basicProfile.gender = 1;
                replaceFragment(MarriageStatusFragment.class, null);
                break;
        }
    }
}
