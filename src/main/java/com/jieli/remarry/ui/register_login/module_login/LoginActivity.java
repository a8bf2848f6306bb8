/*
 * Login screen: it prefills the phone and password saved in UserDataPrefs and keeps the login
 * button enabled only while both fields are non-empty. On click it validates through
 * LoginPresenter before calling login. The overridden view methods open MainActivity on success
 * and set or clear the field errors. Back navigation, through rl_back or the hardware back key,
 * returns to EntranceActivity, and the forget-password link opens FindPasswordActivity.
 */
package com.jieli.remarry.ui.register_login.module_login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.EntranceActivity;
import com.jieli.remarry.ui.register_login.base.BaseLoginActivity;
import com.jieli.remarry.ui.register_login.module_findpassword.FindPasswordActivity;
import com.jieli.remarry.ui.register_login.module_login.presenter.LoginPresenter;
import com.jieli.remarry.ui.register_login.module_login.contract.LoginView;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

public class LoginActivity extends BaseLoginActivity implements LoginView {

    private MaterialEditText phoneEditText;
    private MaterialEditText passwordEditText;
    private CommonBackgroundButton loginButton;
    private View forgetPasswordView;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        LogReporter.sendViewLog(this, 1003);
    }

    @Override
    public void initData() {
        presenter = new LoginPresenter(this, this);
    }

    /**
     * This method binds the views. initViews and initOthers dereference these fields, so it must
     * run before them.
     */
    @Override
    public void initListeners() {
        forgetPasswordView = findView(R.id.forget_password_tv);
        phoneEditText = (MaterialEditText) findView(R.id.phone_edit_text_view);
        passwordEditText = (MaterialEditText) findView(R.id.password_edit_text_view);
        loginButton = (CommonBackgroundButton) findView(R.id.login_btn);
    }

    @Override
    public void initViews() {
        setHeaderBackgroundColor(R.color.transparent);
        setBackIcon(R.mipmap.icon_close, this);
        // 将上次登录用户的用户名密码显示
        String phoneNo = UserDataPrefs.getInstance().getPhoneNum();
        // Each saved value is restored only if it is non-empty, with the cursor placed after its
        // last character.
        if (!TextUtils.isEmpty(phoneNo)) {
            phoneEditText.setText(phoneNo);
            phoneEditText.setSelection(phoneNo.length());
        }
        String pwd = UserDataPrefs.getInstance().getPassword();
        if (!TextUtils.isEmpty(pwd)) {
            passwordEditText.setText(pwd);
            passwordEditText.setSelection(pwd.length());
        }
        // 两个输入框都不为空时才可点击登录
        setLoginEnabled(!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(pwd));
    }

    @Override
    public void initOthers() {
        // The activity itself is the click, text-change and focus listener, so one onClick,
        // afterTextChanged and onFocusChange serve both fields.
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        phoneEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
    }

    @Override
    public void onLoginSucceeded() {
        goToMain();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Click instrumentation from the analytics SDK runs before any handling.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.login_btn:
                // login is sent only when the presenter's validateInputs accepts the current text
                // of both fields.
                if (isInputValid()) {
                    String phoneNo = phoneEditText.getText().toString();
                    String pwd = passwordEditText.getText().toString();
                    presenter.login(phoneNo, pwd);
                }
                break;
            case R.id.forget_password_tv:
                LogReporter.sendViewLog(this, 1005);
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.rl_back:
                goToEntrance();
                break;
            default:
                break;
        }
    }

    private boolean isInputValid() {
        String phone = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        return presenter.validateInputs(phone, password);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The arguments are ignored: whichever field now holds focus has its error cleared, so a
        // field's message stays until that field is focused again.
        if (phoneEditText.hasFocus()) {
            showPhoneError(null);
        } else if (passwordEditText.hasFocus()){
            showPasswordError(null);
        }
        // 两个输入框都不为空时才可点击登录
        String phone = phoneEditText.getEditableText().toString();
        String password = passwordEditText.getEditableText().toString();

        // For example, a typed phone with an empty password gives false, so the button stays
        // disabled.
        boolean canEnable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password);

        setLoginEnabled(canEnable);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The base implementation runs first. The enabled state is then recomputed from both
        // fields, not only from the Editable passed in.
        super.afterTextChanged(s);

        String phone = phoneEditText.getEditableText().toString();
        String password = passwordEditText.getEditableText().toString();

        boolean canEnable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password);

        setLoginEnabled(canEnable);
    }

    @Override
    public void showPhoneError(String errorMsg) {
        // Called with null to clear the message, as onFocusChange does.
        phoneEditText.setError(errorMsg);
    }

    @Override
    public void showPasswordError(String errorMsg) {
        passwordEditText.setError(errorMsg);
    }

    public void setLoginEnabled(boolean enable) {
        loginButton.setEnabled(enable);
    }

    /**
     * 转到主界面
     */
    private void goToMain() {
        // The keyboard is hidden before the transition; this activity is not finished here.
        hideSoftInput();
        startActivityWithAnim(new Intent(this, MainActivity.class));
    }

    private void goToEntrance() {
        startActivity(new Intent(this, EntranceActivity.class));
        finishWithAnim(R.anim.fade_in, R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling never runs and back
        // always routes to EntranceActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToEntrance();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
