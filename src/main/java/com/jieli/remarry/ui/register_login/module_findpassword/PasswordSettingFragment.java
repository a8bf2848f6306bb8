/*
 * Final recovery step: the user types a new password twice, and ResetPasswordPresenter checks both
 * with validatePasswords. The reset request then carries only the new password, together with the
 * phone number and token from FindPasswordStep2Fragment. The fragment is the presenter's
 * ResetPasswordView: it receives showPasswordError or showConfirmError for rejected input, and
 * showResetSuccess when the reset is done, which closes the activity. The submit button is enabled
 * only while both fields are non-empty, rechecked on every text change and every focus change.
 */
package com.jieli.remarry.ui.register_login.module_findpassword;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.ui.register_login.base.RegisterAndLoginBaseFragment;
import com.jieli.remarry.ui.register_login.module_findpassword.presenter.ResetPasswordPresenter;
import com.jieli.remarry.ui.register_login.module_findpassword.view.ResetPasswordView;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

/**
 * <p>找回密码-重设密码</p>
 */

public class PasswordSettingFragment extends RegisterAndLoginBaseFragment implements ResetPasswordView {

    private MaterialEditText newPasswordEdit;
    private MaterialEditText confirmPasswordEdit;
    private CommonBackgroundButton submitButton;
    private ResetPasswordPresenter presenter;
    private String phoneNumber;
    /**
     * The check token from the step-two SMS check, sent with the reset request.
     */
    private String token;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_password_setting_layout;
    }

    @Override
    public void initViews() {
        phoneNumber = getArguments().getString("register_phone_num");
        // Without a phone number the fragment removes itself.
        if (TextUtils.isEmpty(phoneNumber)) {
            removeFragment();
        }
        token = getArguments().getString("find_password_token");
        presenter = new ResetPasswordPresenter(getActivity(), this);
    }

    @Override
    public void initData() {
        submitButton = findView(R.id.finish_btn);
        newPasswordEdit = findView(R.id.new_password_edit_text);
        confirmPasswordEdit = findView(R.id.confirm_password_edit_text);
    }

    @Override
    public void initListeners() {
        // Focus starts in the new-password field.
        newPasswordEdit.requestFocus();
    }

    @Override
    public void initOthers() {
        submitButton.setOnClickListener(this);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
        // Only the confirm field reports focus changes, so the first branch of onFocusChange runs
        // when focus moves from the confirm field to the new-password field.
        confirmPasswordEdit.setOnFocusChangeListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.finish_btn:
                if (isInputValid()) {
                    String newPassword = newPasswordEdit.getEditableText().toString();
                    // The confirm value is used only for validation; the request carries the new
                    // password alone.
                    presenter.resetPassword(phoneNumber, token, newPassword);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        String newPassword = newPasswordEdit.getEditableText().toString();
        String confirmPassword = confirmPasswordEdit.getEditableText().toString();
        // Any edit in either field re-evaluates the button; for example, new "abc" with an empty
        // confirm field leaves it disabled.
        setButtonEnabled(!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword));

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Whichever field now has focus loses its error message, so a stale error disappears when
        // the user returns to fix it.
        if (newPasswordEdit.hasFocus()) {
            showPasswordError(null);
        } else if (confirmPasswordEdit.hasFocus()) {
            showConfirmError(null);
        }

        String newPassword = newPasswordEdit.getEditableText().toString();
        String confirmPassword = confirmPasswordEdit.getEditableText().toString();
        // The same non-empty rule as in afterTextChanged is applied again.
        setButtonEnabled(!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword));

    }

    private boolean isInputValid() {
        String newPassword = newPasswordEdit.getEditableText().toString();
        String confirmPassword = confirmPasswordEdit.getEditableText().toString();
        // The rules live in ResetPasswordPresenter.validatePasswords; false stops the request in
        // onClick.
        return presenter.validatePasswords(newPassword, confirmPassword);
    }

    @Override
    public void showPasswordError(String errorMessage) {
        newPasswordEdit.setError(errorMessage);
    }

    @Override
    public void showConfirmError(String errorMessage) {
        confirmPasswordEdit.setError(errorMessage);
    }

    @Override
    public void showResetSuccess() {
        // The view log is sent before the toast and finishActivity, while the activity is still open.
        LogReporter.sendViewLog(activity, 1006);
        showToast(getString(R.string.new_password_set_success));
        finishActivity();
    }

    public void setButtonEnabled(boolean isEnable) {
        submitButton.setEnabled(isEnable);
    }
}
