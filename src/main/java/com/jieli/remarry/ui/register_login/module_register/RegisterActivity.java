/*
 * Hosts the registration fragments in one container, starting with the first step. The hardware
 * back key and the header close icon behave the same way, since both call popFragmentOrFinish with
 * the same fade-in and slide-out-bottom animations.
 */
package com.jieli.remarry.ui.register_login.module_register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.register_login.base.BaseLoginActivity;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseLoginActivity {

    @Override
    public void initViews() {
        setHeaderBackgroundColor(R.color.transparent);
        // The activity is passed as the listener here, and its onClick handles the back view's id.
        setBackIcon(R.mipmap.icon_close, this);
    }

    @Override
    public void initData() {
        addFragment(new RegisterStep1Fragment());
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initOthers() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning true consumes the back key, so the default handling in super never runs for
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popFragmentOrFinish(R.anim.fade_in, R.anim.slide_out_bottom);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_back:
                popFragmentOrFinish(R.anim.fade_in, R.anim.slide_out_bottom);
                break;

            default:
                break;
        }
    }
}
