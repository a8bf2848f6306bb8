/*
 * Runs the second step of a phone number change, where the user types the new number and the
 * presenter asks for a code to be sent to it. The old number and the token come from step 1's
 * arguments. Next is enabled while the field is non-empty, and the number's format is checked only
 * on tap. When the code is sent, the same Bundle gains the new number and the fresh token and goes
 * to ModifyPhoneStep3Fragment; a failure shows a toast.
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.PhoneNumberUtils;
import com.jieli.remarry.ui.settings.callback.PhoneTokenCallback;
import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;
import com.jieli.remarry.ui.settings.presenter.ModifyPhoneStep2Presenter;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

/**
 * 修改手机号（第二步）
 */

public class ModifyPhoneStep2Fragment extends BaseFragment
        implements TextWatcher, View.OnClickListener, PhoneTokenCallback {

    private MaterialEditText phoneEdit;
    private Button nextButton;
    private ModifyPhoneStep2Presenter presenter;
    /**
     * Read from the arguments once, in initViews, and passed unchanged to sendCode.
     */
    private String oldPhone;
    private String newPhone;
    private String token;

    /**
     * Shows the format error on failure and clears it on success, so a stale error disappears once
     * the number is fixed.
     */
    private boolean validatePhone() {
        boolean valid = PhoneNumberUtils.isValidPhone(phoneEdit.getText().toString());
        if (!valid) {
            phoneEdit.setError(activity.getString(R.string.register_phone_tips));
        } else {
            phoneEdit.setError(null);
        }
        return valid;
    }

    @Override
    public void onModifyCodeSent(ModifyPhoneTokenEntity entity) {
        dismissLoadingDialog();
        // Reuses step 1's arguments: the old phone travels on to step 3 with the new phone, and
        // the token the send returned replaces step 1's, as a resend on step 3 does.
        Bundle args = getArguments();
        args.putString("modify_phone_new_phone", newPhone);
        args.putString("modify_phone_token", entity.token);
        replaceFragment(ModifyPhoneStep3Fragment.class, args);
    }

    @Override
    public void onSendModifyCodeFailed(String error) {
        dismissLoadingDialog();
        showToast(error);
    }

    @Override
    public void initViews() {
        // Keys must match those written in ModifyPhoneStep1Fragment.onImageCodeChecked.
        oldPhone = getArguments().getString("modify_phone_old_phone");
        token = getArguments().getString("modify_phone_token");
        presenter = new ModifyPhoneStep2Presenter(activity, this);
    }

    @Override
    public void initData() {
        phoneEdit = (MaterialEditText) findView(R.id.edt_new_phone);
        nextButton = (Button) findView(R.id.btn_next_step);
    }

    @Override
    public void initListeners() {
        // Puts the cursor in the new phone field as the screen opens.
        phoneEdit.requestFocus();
    }

    @Override
    public void initOthers() {
        phoneEdit.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.btn_next_step) {
            if (validatePhone()) {
                showLoadingDialog(activity.getString(R.string.committing));
                // Captured before the request, so onModifyCodeSent forwards the number that was
                // actually sent.
                newPhone = phoneEdit.getText().toString();
                presenter.sendCode(oldPhone, newPhone, token);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_modify_phone_step_2_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked on each keystroke; validatePhone does the full format check
        // when Next is tapped.
        nextButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText().toString()));
    }
}
