/*
 * Shows the push settings screen: a switch for the no-disturb period, and a row that opens
 * PushSettingsChooseTimeActivity to pick its hours. The switch writes PushSettingsPrefs at once
 * and broadcasts broadcast_push_settings_updated. The hours are read back from the prefs on each
 * onResume, so a choice made on the time screen shows on return. Leaving by the back key or the
 * back icon sends the hours and the switch state to PushSettingsPresenter, then finishes.
 */
package com.jieli.remarry.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.TimeFormatUtils;
import com.jieli.remarry.base.widget.commonbackground.BackgroundStateBuilder;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.jieli.remarry.ui.settings.presenter.PushSettingsPresenter;
import com.jieli.remarry.util.LogReporter;

/**
 * 设置--推送
 */

public class PushSettingsActivity extends BaseActivity
        implements View.OnClickListener {

    private LinearLayout itemSwitch;
    private LinearLayout itemChooseTime;
    private CheckBox pushCheckBox;
    private TextView chooseTimeLabel;
    private TextView timeText;
    private PushSettingsPresenter presenter;

    /**
     * Despite its name, this only refreshes the time label from the stored hours. It runs in
     * onResume, so it also picks up hours saved by the time screen.
     */
    private void bindViews() {
        PushSettingsPrefs prefs = PushSettingsPrefs.getInstance();
        int startHour = prefs.getStartHour();
        int endHour = prefs.getEndHour();
        String time = TimeFormatUtils.format(startHour) + "-" + TimeFormatUtils.format(endHour);
        timeText.setText(time);
    }

    /**
     * Reads the hours from the prefs rather than from the views, and sends the switch state as 1
     * or 0. Both back paths end here, and it finishes the activity.
     */
    private void savePushSettings() {
        PushSettingsPrefs prefs = PushSettingsPrefs.getInstance();
        int startHour = prefs.getStartHour();
        int endHour = prefs.getEndHour();
        presenter.save(TimeFormatUtils.format(startHour), TimeFormatUtils.format(endHour),
                pushCheckBox.isChecked() ? 1 : 0);
        finish();
    }

    @Override
    public void initData() {
        setTitle(R.string.push_settings);
        setBackIcon(R.mipmap.icon_back, this);
        presenter = new PushSettingsPresenter(this);
    }

    @Override
    public void initListeners() {
        // Views are looked up here and used in initViews, so this must run first.
        itemSwitch = (LinearLayout) findView(R.id.item_switch);
        itemChooseTime = (LinearLayout) findView(R.id.item_choose_time);
        pushCheckBox = (CheckBox) findView(R.id.cb_push_settings);
        chooseTimeLabel = (TextView) findView(R.id.tv_choose_time);
        timeText = (TextView) findView(R.id.tv_time);
    }

    @Override
    public void initViews() {
        // Both rows get the same background: white when normal or disabled, grey when pressed,
        // radius 0 and stroke width 1.
        BackgroundStateBuilder builder = CommonBackgroundFactory.newStateBuilder();
        builder.newBatch()
                .setRadius(0)
                .setStrokeWidth(1);
        builder.getDisabled().setColor(getResources().getColor(R.color.white));
        builder.getNormal().setColor(getResources().getColor(R.color.white));
        builder.getPressed().setColor(getResources().getColor(R.color.color_dedede));
        builder.apply(itemSwitch);
        builder.apply(itemChooseTime);

        // The time row starts enabled only when the stored switch is on, and only then is its text
        // set to black.
        boolean checked = PushSettingsPrefs.getInstance().isNoDisturbEnabled();
        if (checked) {
            int color = getResources().getColor(R.color.black);
            chooseTimeLabel.setTextColor(color);
            timeText.setTextColor(color);
        }
        // setChecked fires the change listener only if it is already attached, and that listener
        // is attached in initOthers.
        pushCheckBox.setChecked(checked);
        itemChooseTime.setEnabled(checked);
    }

    @Override
    public void initOthers() {
        pushCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Disabling the row blocks opening the time screen while the switch is off, and
                // the text greys to match.
                itemChooseTime.setEnabled(isChecked);
                int color = getResources().getColor(isChecked ? R.color.black : R.color.color_999999);
                chooseTimeLabel.setTextColor(color);
                timeText.setTextColor(color);
                PushSettingsPrefs.getInstance().setNoDisturbEnabled(isChecked);
                // Sends the same broadcast action as the time screen. The view log is sent only
                // when switching on.
                sendBroadcast(new Intent("broadcast_push_settings_updated"));
                if (isChecked) {
                    LogReporter.sendViewLog(PushSettingsActivity.this, 6006);
                }
            }
        });
        itemChooseTime.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called because savePushSettings finishes the activity itself.
        savePushSettings();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.item_choose_time) {
            startActivity(new Intent(this, PushSettingsChooseTimeActivity.class));
        } else if (id == R.id.rl_back) {
            savePushSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindViews();
    }
}
