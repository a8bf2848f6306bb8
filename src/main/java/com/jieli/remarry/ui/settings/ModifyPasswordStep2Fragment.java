/*
 * Second step of changing the password: takes a new password and its confirmation and submits
 * them, with the token from step one, through ChangePasswordPresenter. Every edit or focus change
 * runs validatePassword without showing errors, and also updateSubmitState, which enables submit
 * only when both fields are non-empty. The tap itself validates again with errors shown and only
 * sends if that passes. On success the stored account keeps the phone number with null as the
 * password and login restarts in a cleared task; on failure the message appears on the
 * confirmation field.
 */
package com.jieli.remarry.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.PhoneNumberUtils;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;
import com.jieli.remarry.ui.settings.callback.ActionCallback;
import com.jieli.remarry.ui.settings.presenter.ChangePasswordPresenter;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

/**
 * 修改密码-设置新密码
 */
public class ModifyPasswordStep2Fragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, ActionCallback {

    private MaterialEditText newPasswordEdit, confirmPasswordEdit;
    private Button submitButton;

    private ChangePasswordPresenter changePresenter;
    /**
     * currentPassword holds the stored phone number; resetToken is the pwdCheckToken from step
     * one.
     */
    private String currentPassword, resetToken;
    /**
     * Written by validatePassword; both must be true for it to return true.
     */
    private boolean newPasswordSafe, passwordsMatch;

    @Override
    public void onPasswordModified() {
        // Saves the phone number with null in place of the password before sending the user to log
        // in again.
        UserDataPrefs.getInstance().saveAccount(currentPassword, null);
        dismissLoadingDialog();
        showLongToast(R.string.modify_password_success_relogin);
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so pressing
        // back cannot return to settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        LogReporter.sendViewLog(activity, 6004);
    }

    @Override
    public void onModifyPasswordFailed(String message) {
        dismissLoadingDialog();
        confirmPasswordEdit.setError(message);
    }

    @Override
    public void initViews() {
        changePresenter = new ChangePasswordPresenter(activity, this);
        currentPassword = UserDataPrefs.getInstance().getPhoneNum();
        // Reads the token step one puts in its bundle; getArguments() must be non-null, so this
        // fragment needs arguments when it is created.
        resetToken = getArguments().getString("modify_password_token");
    }

    @Override
    public void initData() {
        newPasswordEdit = (MaterialEditText) findView(R.id.edt_new_password);
        confirmPasswordEdit = (MaterialEditText) findView(R.id.edt_new_password_confirm);
        submitButton = (Button) findView(R.id.btn_ok);
    }

    @Override
    public void initListeners() {
        // Puts the cursor in the new-password field first.
        newPasswordEdit.requestFocus();
    }

    @Override
    public void initOthers() {
        newPasswordEdit.setOnFocusChangeListener(this);
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Silent validation keeps the safe hint and the match flags current without
                // flashing errors while the user types.
                updateSubmitState();
                validatePassword(false);
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(this);
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
                validatePassword(false);
            }
        });
        submitButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // Validates again with errors shown; only a passing result sends the new password
                // and the token.
                if (validatePassword(true)) {
                    showLoadingDialog(activity.getString(R.string.committing));
                    changePresenter.changePassword(currentPassword,
                            newPasswordEdit.getText().toString(), resetToken);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_modify_password_step_2_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Clears the error on whichever field now has focus, then checks again silently.
        if (newPasswordEdit.hasFocus()) {
            newPasswordEdit.setError(null);
        } else if (confirmPasswordEdit.hasFocus()) {
            confirmPasswordEdit.setError(null);
        }
        validatePassword(false);
        updateSubmitState();
    }

    /**
     * 校验密码
     */
    private boolean validatePassword(boolean setError) {
        String firstPassword = newPasswordEdit.getText().toString();
        String secondPassword = confirmPasswordEdit.getText().toString();
        // The rules are checked in order and the first failing one decides. For example, a
        // too-short password reports only the length message even if it also equals the old one.
        if(PhoneNumberUtils.isLengthInvalid(firstPassword, 9)) {
            if(setError) {
                newPasswordEdit.setError(activity.getString(R.string.new_password_tips_9_20));
            }
        } else if ((PhoneNumberUtils.isPureNumber(firstPassword) || PhoneNumberUtils.isPureLetter(firstPassword)) &&
                PhoneNumberUtils.isLengthInvalid(firstPassword, 13)) {
            // Reached when the text is all digits or all letters and isLengthInvalid also holds
            // with 13, so such passwords fail only under that second length test.
            if(setError) {
                newPasswordEdit.setError(activity.getString(R.string.new_password_cant_be_pure_num_letter));
            }
        } else if (UserDataPrefs.getInstance().getPassword().equals(firstPassword)) {
            // Compared with the password saved in UserDataPrefs; equal text is refused.
            if(setError) {
                newPasswordEdit.setError(activity.getString(R.string.new_password_cant_be_same_as_old));
            }
        } else if(PhoneNumberUtils.containsIllegalChar(firstPassword, "")) {
            if(setError) {
                newPasswordEdit.setError(activity.getString(R.string.password_cant_contain_illegal_char));
            }
        } else {
            // All rules passed: the green helper text marks the new password as acceptable.
            newPasswordEdit.setHelperText(activity.getString(R.string.new_password_is_safe),
                    activity.getResources().getColor(R.color.color_green_error));
            newPasswordSafe = true;
            // An empty confirmation counts as not matching but gets no error, so typing in the
            // first field never flags the second.
            if (TextUtils.isEmpty(secondPassword)) {
                passwordsMatch = false;
            } else {
                // The comparison is exact and case-sensitive: Abc123456 against abc123456 does not
                // match.
                passwordsMatch = secondPassword.equals(firstPassword);
                if(!passwordsMatch && setError) {
                    confirmPasswordEdit.setError(activity.getString(R.string.new_password_confirm_is_different));
                }
            }
            return newPasswordSafe && passwordsMatch;
        }
        // Every failed rule ends here and returns false.
        return false;
    }

    private void updateSubmitState() {
        String s1 = newPasswordEdit.getText().toString();
        String s2 = confirmPasswordEdit.getText().toString();
        // Only emptiness matters here; the full rules run on tap, so one character in each field
        // already enables submit.
        submitButton.setEnabled(!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2));
    }
}
