/*
 * Fragment counterpart of BaseLoginActivity. It provides empty text, focus and click hooks,
 * LoadView through the base loading dialog methods, and a single root view inflated from
 * getLayoutId and kept for reuse.
 */
package com.jieli.remarry.ui.register_login.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.base.BaseFragment;

public abstract class RegisterAndLoginBaseFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, LoadView {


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

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The rootView inherited from the base class is inflated only once, so a later
        // onCreateView returns the same view and its state instead of inflating a new one.
        if(rootView==null){
            rootView=inflater.inflate(getLayoutId(),container,false);
        }
        return rootView;
    }

    public void finishActivity() {
        // Closes the host activity rather than just removing this fragment.
        getActivity().finish();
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
