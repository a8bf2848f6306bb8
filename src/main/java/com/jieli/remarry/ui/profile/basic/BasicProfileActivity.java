/*
 * Hosts the basic-profile question flow as a stack of fragments in one container, starting with
 * SexFragment and passing along the intent extras. While the flow runs it listens on EventBus for
 * location results and starts a location request. The latest BDLocation is kept in a field that
 * LocationFragment reads to preselect its wheels. The back icon pops one fragment rather than
 * closing the activity, so each step can return to the previous one.
 */
package com.jieli.remarry.ui.profile.basic;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.event.LocationHolder;
import com.jieli.remarry.util.LocationHelper;
import com.jieli.remarry.util.LogReporter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasicProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Last location delivered over EventBus; stays null until the first LocationHolder event
     * arrives, and LocationFragment falls back to the first province in that case.
     */
    com.baidu.location.BDLocation location;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back, this);
        setHeaderBackgroundColor(R.color.white);
        hideOperation();
        // The extras handed to the first step come from the intent that opened this activity.
        startFragment(SexFragment.class, getIntent().getExtras());

        // Registration happens here and is undone in onDestroy; the location request is started
        // after registering so its result event has a subscriber.
        EventBus.getDefault().register(this);
        LocationHelper.getInstance().startLocation();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {

    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click goes to the GrowingIO agent before it is handled here.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.rl_back) {
            popFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        LogReporter.sendViewLog(this, 1009);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationHolder locationHolder) {
        // Runs on the main thread, so LocationFragment reads this field on the same thread that
        // writes it.
        this.location = locationHolder.getLocation();
    }
}
