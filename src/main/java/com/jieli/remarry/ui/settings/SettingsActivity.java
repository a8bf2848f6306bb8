/*
 * Hosts the settings screens as fragments in fragment_container, starting with SettingsFragment.
 * The back icon pops one fragment at a time.
 */
package com.jieli.remarry.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragmentActivity;

/**
 * 设置
 */

public class SettingsActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    /**
     * After a pop, if SettingsFragment is on top again, the title goes back to the settings title
     * and the keyboard is hidden, because deeper screens set their own titles. Tags are compared
     * with SettingsFragment's simple class name.
     */
    @Override
    protected void popFragment() {
        super.popFragment();
        String currentFragmentTag = getCurrentFragmentTag();
        if (currentFragmentTag != null && SettingsFragment.class.getSimpleName().equals(currentFragmentTag)) {
            setTitle(R.string.settings);
            hideSoftInput();
        }
    }

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back, this);
        hideOperation();
        startFragment(SettingsFragment.class, null);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {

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
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // The back icon only pops a fragment here; it does not finish the activity directly.
        if (id == R.id.rl_back) {
            popFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
    }
}
