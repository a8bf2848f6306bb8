/*
 * Collects two yes-or-no answers, one for a house and one for a car, from two pairs of buttons,
 * and moves on to NativePlaceFragment once both are given. Each pair acts like a radio group: a
 * tap fills and whitens the tapped button, outlines its partner and records 1 or 0. The answers
 * stay in local fields until both are known. Only then are they copied into extraProfile together,
 * so a half-answered screen never reaches the shared profile.
 */
package com.jieli.remarry.ui.profile.extra;

import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;

public class HasHouseCarFragment extends AbsProfileFragment implements View.OnClickListener {
    /**
     * -1 means unanswered; the house buttons set it to 1 or 0.
     */
    private int houseChoice = -1;
    /**
     * -1 means unanswered; the car buttons set it to 1 or 0.
     */
    private int carChoice = -1;
    private Button hasHouseButton;
    private Button noHouseButton;
    private Button hasCarButton;
    private Button noCarButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_has_house_car_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        LogReporter.sendViewLog(activity, 1034);
    }

    @Override
    public void initData() {
        hasHouseButton = (Button) findView(R.id.btn_has_house);
        noHouseButton = (Button) findView(R.id.btn_dont_has_house);
        hasCarButton = (Button) findView(R.id.btn_has_car);
        noCarButton = (Button) findView(R.id.btn_dont_has_car);
    }

    @Override
    public void initListeners() {
        // All four buttons start outlined, so no answer looks chosen before the first tap.
        borderBackground.apply(hasHouseButton);
        borderBackground.apply(noHouseButton);
        borderBackground.apply(hasCarButton);
        borderBackground.apply(noCarButton);
    }

    @Override
    public void initOthers() {
        // Uses the buttons that initData looked up, so the lookups must already have run.
        hasHouseButton.setOnClickListener(this);
        noHouseButton.setOnClickListener(this);
        hasCarButton.setOnClickListener(this);
        noCarButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_has_house:
                // The partner is outlined before the tapped button is filled, so only one button
                // of the pair ever looks chosen.
                borderBackground.apply(noHouseButton);
                noHouseButton.setTextColor(textColor);
                normalBackground.apply(hasHouseButton);
                hasHouseButton.setTextColor(whiteColor);
                houseChoice = 1;
                break;
            case R.id.btn_dont_has_house:
                borderBackground.apply(hasHouseButton);
                hasHouseButton.setTextColor(textColor);
                normalBackground.apply(noHouseButton);
                noHouseButton.setTextColor(whiteColor);
                houseChoice = 0;
                break;
            case R.id.btn_has_car:
                borderBackground.apply(noCarButton);
                noCarButton.setTextColor(textColor);
                normalBackground.apply(hasCarButton);
                hasCarButton.setTextColor(whiteColor);
                carChoice = 1;
                break;
            case R.id.btn_dont_has_car:
                borderBackground.apply(hasCarButton);
                hasCarButton.setTextColor(textColor);
                normalBackground.apply(noCarButton);
                noCarButton.setTextColor(whiteColor);
                carChoice = 0;
                break;
        }

        // Both answers must be set. For example, tapping the house yes button alone leaves
        // carChoice at -1 and the screen stays put; a later car tap then saves both and moves on.
        // Any tap after both are set saves and navigates again.
        if (houseChoice != -1 && carChoice != -1) {
            extraProfile.hasHouse = houseChoice;
            extraProfile.hasCar = carChoice;
            replaceFragment(NativePlaceFragment.class, null);
        }
    }
}
