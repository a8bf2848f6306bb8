/*
 * Hosts the three-step password recovery. initData places FindPasswordStep1Fragment in
 * R.id.fragment_container, and each step then replaces itself with the next one there. The toolbar
 * gets a black title and a back icon, with this activity registered as the icon's click listener,
 * so those clicks come back to onClick.
 */
package com.jieli.remarry.ui.register_login.module_findpassword;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.register_login.base.BaseLoginActivity;

public class FindPasswordActivity extends BaseLoginActivity {

    @Override
    public void initViews() {
        setHeaderBackgroundColor(R.color.register_toolbar_color);
        setTitleWithColor(getString(R.string.str_title_find_password), R.color.black);
        setBackIcon(R.mipmap.icon_back, this);
    }

    @Override
    public void initData() {
        FindPasswordStep1Fragment fragment = new FindPasswordStep1Fragment();
        addFragment(fragment);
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
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The back icon calls popFragment instead of finishing the activity.
            case R.id.rl_back:
                popFragment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate, and getContainerId points into this layout.
        setContentView(R.layout.activity_find_password_layout);
    }
}
