/*
 * First registration step: it collects a phone number and a password, checks them through
 * RegisterStep1Presenter and submits them with register. The fragment is its own click,
 * text-change and focus listener, so button enabling, error clearing and submission all run
 * through the callbacks here. The presenter reports back through the RegisterView methods, either
 * setting field errors or calling onRegisterSuccess, which hands both values to the second step.
 * Two text links open HtmlActivity with a title and a URL as extras.
 */
package com.jieli.remarry.ui.register_login.module_register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.ui.register_login.HtmlActivity;
import com.jieli.remarry.ui.register_login.base.RegisterAndLoginBaseFragment;
import com.jieli.remarry.ui.register_login.module_register.contract.RegisterView;
import com.jieli.remarry.ui.register_login.module_register.presenter.RegisterStep1Presenter;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

public class RegisterStep1Fragment extends RegisterAndLoginBaseFragment implements RegisterView {

    private CommonBackgroundButton nextStepButton;
    private MaterialEditText phoneEditText;
    private MaterialEditText passwordEditText;
    private TextView privacyText, termsText;
    private RegisterStep1Presenter presenter;

    @Override
    public void initData() {
        LogReporter.sendViewLog(activity, 1007);
        // onClick and isInputValid use this presenter, so it must be set before the next-step
        // button can be clicked.
        presenter = new RegisterStep1Presenter(getActivity(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_step1_layout;
    }

    @Override
    public void initViews() {
        nextStepButton = (CommonBackgroundButton) findView(R.id.next_step_btn);
        phoneEditText = (MaterialEditText) findView(R.id.phone_edit_text_view);
        passwordEditText = (MaterialEditText) findView(R.id.password_edit_text_view);
        termsText = (TextView) findView(R.id.tv_terms);
        privacyText = (TextView) findView(R.id.tv_private_policy);
    }

    @Override
    public void initOthers() {

    }

    @Override
    public void initListeners() {
        // The base class handlers are still reached, because onFocusChange and afterTextChanged
        // below call super first.
        nextStepButton.setOnClickListener(this);
        phoneEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.next_step_btn:
                // The request is sent only when the presenter's checks pass, and those checks also
                // set or clear the field errors the user sees.
                if (isInputValid()) {
                    String phone = phoneEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    presenter.register(phone, password);
                }
                break;

            case R.id.tv_terms:
                Intent intent3 = new Intent(activity, HtmlActivity.class);
                intent3.putExtra("title", "");
                intent3.putExtra("url", "");
                startActivity(intent3);
                break;

            case R.id.tv_private_policy:
                Intent intent = new Intent(activity, HtmlActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", "http://www.app-site.example/policy/privacy_policy.html");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the current text of both fields and lets the presenter decide, so the error display
     * and the verdict come from one place.
     */
    private boolean isInputValid() {
        String phone = phoneEditText.getEditableText().toString();
        String password = passwordEditText.getEditableText().toString();

        return presenter.validateInputs(phone, password);
    }

    @Override
    public void showPasswordError(String tips) {
        passwordEditText.setError(tips);
    }

    public void setNextStepEnabled(boolean enable) {
        nextStepButton.setEnabled(enable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Checks which field holds focus now rather than using v, and clears only that field's
        // error so the user edits without a stale message.
        if (phoneEditText.hasFocus()) {
            showPhoneError(null);
        } else if (passwordEditText.hasFocus()) {
            showPasswordError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String phone = phoneEditText.getEditableText().toString();
        String password = passwordEditText.getEditableText().toString();
        // Only emptiness is checked here. For example, phone "138" with an empty password disables
        // the button, while format rules wait for the click.
        boolean enable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password);
        setNextStepEnabled(enable);
    }

    @Override
    public void showPhoneError(String tips) {
        phoneEditText.setError(tips);
    }

    @Override
    public void onRegisterSuccess() {
        // These keys must match the ones RegisterStep2Fragment reads in initData, and the values
        // are read from the fields again at this moment.
        Bundle bundle = new Bundle();
        bundle.putString("register_phone_num", phoneEditText.getText().toString());
        bundle.putString("register_password", passwordEditText.getText().toString());
        replaceFragment(RegisterStep2Fragment.class, bundle);
    }
}
