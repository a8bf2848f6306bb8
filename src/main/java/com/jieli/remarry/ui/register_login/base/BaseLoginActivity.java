/*
 * Base for the register and login activities. It provides empty text, focus and click hooks for
 * subclasses to override, EventBus registration tied to onCreate and onDestroy, and loading
 * display through LoadView. Any EnabledHolder event whose getEnabled is true finishes every
 * registered instance without animation, so one post can close several of these screens at once.
 */
package com.jieli.remarry.ui.register_login.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragmentActivity;
import com.jieli.remarry.event.EnabledHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseLoginActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener,View.OnFocusChangeListener, LoadView {


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    protected int getContainerId() {
        return 0;
    }

    /**
     * 是否注册EventBus，子类可根据需要覆盖该方法修改
     * @return 默认注册
     */
    protected boolean shouldRegisterEventBus(){
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so it is in place before any content view is
        // created.
        setTheme(R.style.MainActivityTheme);
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents registering the same instance twice, which EventBus
        // rejects with an exception.
        if(shouldRegisterEventBus()&&!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering mirrors the registration condition, so an instance that was never
        // registered is left alone.
        if(shouldRegisterEventBus()&&EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }

    @Subscribe
    public void onEvent(EnabledHolder enabledHolder){
        if(enabledHolder!=null&&enabledHolder.getEnabled()){
            // Events that are null or have getEnabled false are ignored.
            finishWithoutAnim();
        }
    }

    @Override
    public void showLoading() {
        showDefaultLoading();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

}
