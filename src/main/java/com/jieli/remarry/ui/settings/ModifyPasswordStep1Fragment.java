/*
 * First step of changing the password: checks the old password with VerifyPasswordPresenter before
 * a new one can be set. The next button is enabled only while the field is non-empty. Tapping it
 * shows a loading dialog and verifies the typed text together with the stored phone number. On
 * success the returned pwdCheckToken is passed as the modify_password_token argument to
 * ModifyPasswordStep2Fragment, which replaces this one; on failure the message is shown as the
 * field's error.
 */
package com.jieli.remarry.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.settings.callback.PasswordTokenCallback;
import com.jieli.remarry.ui.settings.entity.ModifyPasswordTokenEntity;
import com.jieli.remarry.ui.settings.presenter.VerifyPasswordPresenter;

/**
 * 修改密码-验证旧密码
 */
public class ModifyPasswordStep1Fragment extends BaseFragment implements TextWatcher, View.OnClickListener, PasswordTokenCallback {

    private EditText oldPasswordEdit;
    private Button nextButton;

    private VerifyPasswordPresenter verifyPresenter;
    /**
     * Holds the phone number read from UserDataPrefs.getPhoneNum; it is sent as the first argument
     * of verify.
     */
    private String currentPassword;

    @Override
    public void onPasswordChecked(ModifyPasswordTokenEntity entity) {
        dismissLoadingDialog();
        Bundle bundle = new Bundle();
        // This key must match the one ModifyPasswordStep2Fragment reads in its initViews.
        bundle.putString("modify_password_token", entity.pwdCheckToken);
        replaceFragment(ModifyPasswordStep2Fragment.class, bundle);
    }

    @Override
    public void onCheckPasswordFailed(String message) {
        dismissLoadingDialog();
        // The error sits on the field and the loading dialog is closed, so the user can edit and
        // retry.
        oldPasswordEdit.setError(message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here; whether the password is right is decided by the
        // presenter's verify call.
        nextButton.setEnabled(!TextUtils.isEmpty(oldPasswordEdit.getText().toString()));
    }

    @Override
    public void initViews() {
        activity.setTitle(R.string.modify_password);
        // Read once when the views are set up and reused for every verify tap.
        currentPassword = UserDataPrefs.getInstance().getPhoneNum();

        verifyPresenter = new VerifyPasswordPresenter(activity, this);
    }

    @Override
    public void initData() {
        oldPasswordEdit = (EditText) findView(R.id.edt_old_password);
        nextButton = (Button) findView(R.id.btn_next_step);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {
        oldPasswordEdit.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_next_step:
                showLoadingDialog(activity.getString(R.string.verifying));
                String oldPassword = oldPasswordEdit.getText().toString();
                verifyPresenter.verify(currentPassword, oldPassword);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is created again, so the
        // layout is inflated only once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_modify_password_step_1_layout, container, false);
        }
        return rootView;
    }
}
