/*
 * Runs the first screen of a phone number change, where the user enters the current number and the
 * text shown in a captcha image, and the presenter checks both. initViews builds the presenter,
 * initData finds the views, initListeners asks for the first image and initOthers wires the
 * watchers and clicks. The image callbacks touch the views, so the views must be found before
 * loading starts. When the check passes, the old number and the returned token go in a Bundle to
 * ModifyPhoneStep2Fragment; when it fails, the error is shown as a toast.
 */
package com.jieli.remarry.ui.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.PhoneNumberUtils;
import com.jieli.remarry.ui.settings.callback.PhoneModifyView;
import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;
import com.jieli.remarry.ui.settings.presenter.ModifyPhoneStep1Presenter;
import com.jieli.remarry.widget.material_edittext.MaterialEditText;

/**
 * 修改手机号（第一步）
 */

public class ModifyPhoneStep1Fragment extends BaseFragment
        implements View.OnClickListener, View.OnFocusChangeListener, PhoneModifyView {

    private MaterialEditText phoneEdit;
    private MaterialEditText codeEdit;
    private ImageView codeImage;
    private TextView codeTipView;
    private Button nextButton;

    private ModifyPhoneStep1Presenter presenter;
    /**
     * phoneValid is set only by validatePhone. codeValid is set only by the code field's watcher,
     * and is true whenever that field holds any text.
     */
    private boolean phoneValid;
    private boolean codeValid;
    private String oldPhone;

    /**
     * Checks the phone format, then shows or clears the field's error. It reports whether both the
     * phone and the code pass, so a Next tap with an empty code goes no further.
     */
    private boolean validatePhone() {
        phoneValid = PhoneNumberUtils.isValidPhone(phoneEdit.getText().toString());
        if (phoneValid) {
            phoneEdit.setError(null);
        } else {
            phoneEdit.setError(activity.getString(R.string.register_phone_tips));
        }
        return phoneValid && codeValid;
    }

    @Override
    public void onImageCodeLoadFailed() {
        // Swaps the image for the tip text, so the user can tap the tip to try loading again.
        codeImage.setVisibility(View.GONE);
        codeTipView.setVisibility(View.VISIBLE);
        codeTipView.setText(R.string.load_fail);
    }

    @Override
    public void onImageCodeLoaded(Bitmap bitmap) {
        codeTipView.setVisibility(View.GONE);
        codeImage.setVisibility(View.VISIBLE);
        codeImage.setImageBitmap(bitmap);
    }

    @Override
    public void onImageCodeChecked(ModifyPhoneTokenEntity entity) {
        dismissLoadingDialog();
        Bundle args = new Bundle();
        // oldPhone is the number captured when Next was tapped, not whatever the field holds now.
        args.putString("modify_phone_old_phone", oldPhone);
        args.putString("modify_phone_token", entity.token);
        replaceFragment(ModifyPhoneStep2Fragment.class, args);
    }

    @Override
    public void onCheckImageCodeFailed(String error) {
        dismissLoadingDialog();
        showToast(error);
    }

    @Override
    public void initViews() {
        activity.setTitle(R.string.modify_phone);
        presenter = new ModifyPhoneStep1Presenter(activity, this);
    }

    @Override
    public void initData() {
        phoneEdit = (MaterialEditText) findView(R.id.edt_old_phone);
        codeEdit = (MaterialEditText) findView(R.id.edt_code);
        codeImage = (ImageView) findView(R.id.iv_code);
        codeTipView = (TextView) findView(R.id.tv_tip);
        nextButton = (Button) findView(R.id.btn_next_step);
    }

    @Override
    public void initListeners() {
        // Requests the captcha image at once. The result arrives in onImageCodeLoaded or onImageCodeLoadFailed,
        // which need the views found in initData.
        presenter.loadCode();
    }

    @Override
    public void initOthers() {
        phoneEdit.setOnFocusChangeListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while both fields hold some text. The phone format is
                // checked later, on tap.
                String code = codeEdit.getText().toString();
                nextButton.setEnabled(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(s));
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept here because validatePhone reads this flag rather than the field itself.
                codeValid = !TextUtils.isEmpty(s);
                String phone = phoneEdit.getText().toString();
                nextButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(s));
            }
        });
        codeImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        codeTipView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // A tap on the tip while it shows the loading text is ignored, so only one load runs at a
        // time. Any other tip text, such as the failure text, falls through to the reload below.
        if (id == R.id.tv_tip) {
            if (codeTipView.getText().equals(getString(R.string.loading))) return;
        } else if (id == R.id.iv_code) {
            // 点击图片时重新加载验证码
        } else if (id == R.id.btn_next_step) {
            if (validatePhone()) {
                showLoadingDialog(activity.getString(R.string.verifying));
                // Captured before the request, so the callback passes on exactly the number that
                // was checked.
                oldPhone = phoneEdit.getText().toString();
                presenter.checkImgCode(oldPhone, codeEdit.getText().toString());
            }
            return;
        } else {
            return;
        }

        // Reload path shared by the tip and the image. The image stays hidden while loading, so it
        // can't be tapped again until onImageCodeLoaded.
        codeImage.setVisibility(View.GONE);
        codeTipView.setVisibility(View.VISIBLE);
        codeTipView.setText(R.string.loading);
        presenter.loadCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView. When the fragment comes back, its view and typed
        // text are reused instead of being inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_modify_phone_step_1_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clears the error on whichever field now has focus, then recomputes Next with the same
        // both-non-empty rule as the text watchers.
        if (phoneEdit.hasFocus()) {
            phoneEdit.setError(null);
        } else if (codeEdit.hasFocus()) {
            codeEdit.setError(null);
        }
        String phone = phoneEdit.getEditableText().toString();
        String code = codeEdit.getEditableText().toString();
        nextButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
    }
}
