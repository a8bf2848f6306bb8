/*
 * First recovery step: the user enters a phone number and an image captcha, and ImageCodePresenter
 * validates them and requests an SMS code. The fragment is the presenter's ImageCodeView, so
 * results come back through showCaptcha or showCaptchaError for the image, showPhoneError or
 * showCodeError for bad input, clearErrors to reload, and navigateToResetPassword on success.
 * codeTipsView and randomCodeView share one slot: the tips view shows while loading or after a
 * failure, and the image once a captcha arrives. refreshRandomCode needs the presenter created and
 * the views found first.
 */
package com.jieli.remarry.ui.register_login.module_findpassword;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.ui.register_login.base.RegisterAndLoginBaseFragment;
import com.jieli.remarry.ui.register_login.module_findpassword.presenter.ImageCodePresenter;
import com.jieli.remarry.ui.register_login.module_findpassword.view.ImageCodeView;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

/**
 * <p>忘记密码输入手机号Fragment</p>
 */

public class FindPasswordStep1Fragment extends RegisterAndLoginBaseFragment implements ImageCodeView {

    private MaterialEditText phoneEditText;
    private MaterialEditText codeEditText;
    private CommonBackgroundButton findButton;
    private ImageView randomCodeView;
    private TextView codeTipsView;
    /**
     * Created in initViews with the hosting activity; every captcha load, validation and SMS
     * request goes through it.
     */
    private ImageCodePresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find_password_step1_layout;
    }

    @Override
    public void initViews() {
        presenter = new ImageCodePresenter(getActivity(), this);
    }

    @Override
    public void initData() {
        findButton = findView(R.id.find_btn);
        randomCodeView = findView(R.id.random_code_view);
        phoneEditText = findView(R.id.phone_edit_text_view);
        codeEditText = findView(R.id.code_edit_text_view);
        codeTipsView = findView(R.id.code_tips_view);
    }

    /**
     * Shows the loading text and hides the old image before requesting a new captcha; the answer
     * arrives later in showCaptcha or showCaptchaError.
     */
    private void refreshRandomCode() {
        codeTipsView.setVisibility(View.VISIBLE);
        codeTipsView.setText(getString(R.string.loading));
        randomCodeView.setVisibility(View.GONE);
        presenter.loadCaptcha();
    }

    @Override
    public void initListeners() {
        refreshRandomCode();
    }


    @Override
    public void initOthers() {
        findButton.setOnClickListener(this);
        randomCodeView.setOnClickListener(this);
        phoneEditText.addTextChangedListener(this);
        codeEditText.addTextChangedListener(this);
        codeTipsView.setOnClickListener(this);
        phoneEditText.setOnFocusChangeListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.random_code_view:
                refreshRandomCode();
                break;
            case R.id.code_tips_view:
                // While the loading text is shown, a request is already running, so the tap is
                // ignored; after a failure the same view works as a retry button.
                if (!codeTipsView.getText().equals(getString(R.string.loading))) {
                    refreshRandomCode();
                }
                break;
            case R.id.find_btn:
                // Only valid input is sent; the null third argument is where
                // FindPasswordStep2Fragment passes its stored token on resend.
                if (isInputValid()) {
                    String phone = phoneEditText.getText().toString();
                    String code = codeEditText.getText().toString();
                    presenter.sendSmsCode(phone, code, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Editing while the phone field has focus clears its error message.
        if (phoneEditText.hasFocus()) {
            phoneEditText.setError(null);
        }
        String phone = phoneEditText.getEditableText().toString();
        String code = codeEditText.getEditableText().toString();
        // The button stays disabled until both fields are non-empty; the full check waits for the
        // click.
        setButtonEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }


    @Override
    public void showCaptcha(Bitmap captcha) {
        codeTipsView.setVisibility(View.GONE);
        randomCodeView.setVisibility(View.VISIBLE);
        randomCodeView.setImageBitmap(captcha);
    }

    @Override
    public void showPhoneError(String errorMessage) {
        phoneEditText.setError(errorMessage);
        phoneEditText.requestFocus();
    }

    @Override
    public void showCodeError(String errorMessage) {
        codeEditText.setError(errorMessage);
        codeEditText.requestFocus();
    }

    public void setButtonEnabled(boolean enabled) {
        findButton.setEnabled(enabled);
    }

    @Override
    public void showCaptchaError() {
        codeTipsView.setVisibility(View.VISIBLE);
        randomCodeView.setVisibility(View.GONE);
        codeTipsView.setText(getString(R.string.load_fail));
    }

    /**
     * 校验手机号及校验码
     */
    private boolean isInputValid() {
        String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        // The rules live in ImageCodePresenter.validateInput; false stops the send in onClick.
        return presenter.validateInput(phone, code);
    }

    @Override
    public void clearErrors() {
        // A new captcha is loaded and the typed code is cleared, since that answer belongs to the
        // previous image.
        refreshRandomCode();
        codeEditText.getText().clear();

    }

    @Override
    public void navigateToResetPassword(String token) {
        Bundle bundle = new Bundle();
        // These two keys are the ones FindPasswordStep2Fragment reads in initViews; the phone
        // number is taken from the field, not from the presenter.
        bundle.putString("register_phone_num", phoneEditText.getText().toString());
        bundle.putString("find_password_token", token);
        replaceFragment(FindPasswordStep2Fragment.class, bundle);
    }
}
