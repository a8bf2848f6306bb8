/*
 * Lets the user pick the start and end hour of the push quiet period on two wheels of 24 hours
 * each. The hours start from PushSettingsPrefs. Each wheel's listener stores its pick, and when
 * the span from start to end, wrapping past midnight, exceeds 20 hours, it moves the other wheel
 * to cut the span back to 20. Leaving by the back key or the back icon goes through bindViews,
 * which logs, saves both hours, broadcasts the change and finishes.
 */
package com.jieli.remarry.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.TimeFormatUtils;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置--推送--选择生效时间
 */

public class PushSettingsChooseTimeActivity extends BaseActivity
        implements View.OnClickListener {

    private WheelView<String> startWheel; // 起始时间选择控件
    private WheelView<String> endWheel;   // 终止时间选择控件

    private final int minHour = 0;
    private final int maxHour = 23;
    private final int minGap = 20;
    /**
     * A wheel index equals its hour because the items start at minHour 0, so each pick is stored
     * as its index directly.
     */
    private int startHour;
    private int endHour;

    /**
     * 保存时间设置并关闭界面
     */
    private void bindViews() {
        LogReporter.sendViewLog(this, 6006);
        // PushSettingsActivity reads these hours back in its onResume.
        PushSettingsPrefs.getInstance().setQuietHours(startHour, endHour);
        sendBroadcast(new Intent("broadcast_push_settings_updated"));
        finish();
    }

    /**
     * Counts the hours from start to end, wrapping past midnight. Start 8 and end 22 give 14;
     * start 22 and end 6 give (24 - 22) + 6 = 8; equal hours give 24.
     */
    private int calcGap() {
        int gap = 0;
        if (endHour > startHour) {
            gap = endHour - startHour;
        } else {
            gap += (maxHour + 1 - startHour) + (endHour + 0);
        }
        return gap;
    }

    @Override
    public void initData() {
        setTitle(R.string.choose_time);
        setBackIcon(R.mipmap.icon_back, this);
        PushSettingsPrefs prefs = PushSettingsPrefs.getInstance();
        startHour = prefs.getStartHour();
        endHour = prefs.getEndHour();
    }

    @Override
    public void initListeners() {
        startWheel = (WheelView<String>) findView(R.id.wheelView_time_start);
        endWheel = (WheelView<String>) findView(R.id.wheelView_time_end);
    }

    @Override
    public void initViews() {
        final List<String> items = new ArrayList<>(24);
        for (int i = minHour; i <= maxHour; i++) {
            items.add(TimeFormatUtils.format(i));
        }
        startWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        startWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(this, 2.5f));
        startWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(this, 5));
        startWheel.setTextSize(17);
        startWheel.setOffset(2);
        startWheel.setItems(items);
        startWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<String>() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Moves the end wheel back by the excess over 20. Start 0 with end 23 gives gap
                // 23, excess 3 and end index 20. A negative index wraps: start 1 with end 0 gives
                // gap 23, so the index is -3, which becomes 21.
                startHour = selectedIndex;
                int gap = calcGap();
                if (gap > 20) {
                    gap = gap - 20;
                    int endSelectedIndex = endHour - gap;
                    if (endSelectedIndex < 0) endSelectedIndex += 24;
                    endWheel.setSelection(endSelectedIndex);
                }
            }
        });
        endWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        endWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(this, 2.5f));
        endWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(this, 5));
        endWheel.setTextSize(17);
        endWheel.setOffset(2);
        endWheel.setItems(items);
        endWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<String>() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Moves the start wheel forward by the excess over 20. Start 2 with end 1 gives
                // gap 23, excess 3 and start index 5, leaving 20 hours. An index of 24 or more
                // wraps back by 24.
                endHour = selectedIndex;
                int gap = calcGap();
                if (gap > 20) {
                    gap = gap - 20;
                    int startSelectedIndex = gap + startHour;
                    if (startSelectedIndex >= 24) startSelectedIndex -= 24;
                    startWheel.setSelection(startSelectedIndex);
                }
            }
        });

        // The initial wheel positions come from the stored hours read in initData.
        startWheel.setSelection(startHour);
        endWheel.setSelection(endHour);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void onBackPressed() {
        // Back saves too; super is not called because bindViews finishes the activity.
        bindViews();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.rl_back) {
            bindViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings_choose_time_layout);
    }
}
