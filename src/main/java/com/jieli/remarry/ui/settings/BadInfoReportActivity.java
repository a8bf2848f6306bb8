/*
 * Collects a report of bad information: a type from a wheel dialog, a real name, a phone number
 * and a detail text of at least 5 characters, then sends it through BadInfoReportPresenter. Each
 * input updates its own filled flag, and every change re-evaluates the same rule, so the submit
 * button is enabled only when a type is chosen and all three flags are true. On submit the name
 * and phone are checked again. Results return through onReportSuccess, which shows a toast and
 * closes the screen, or onReportFailed, which shows a toast and leaves the form as it is.
 */
package com.jieli.remarry.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.ArrayUtil;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.PhoneNumberUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.dialog.SingleWheelDialog;
import com.jieli.remarry.ui.settings.callback.PasswordModifyCallback;
import com.jieli.remarry.ui.settings.presenter.BadInfoReportPresenter;

/**
 * 违规信息举报
 */
public class BadInfoReportActivity extends BaseActivity implements View.OnClickListener, PasswordModifyCallback {
    /**
     * inputCountText shows the detail length against maxDetailLength, for example 12/1500.
     */
    private TextView reportTypeText, inputCountText;
    private LinearLayout reportDetailLayout;
    private EditText realNameEdit, phoneEdit, reportDetailEdit;
    private ImageView clearImage;
    private Button submitButton;

    private SingleWheelDialog reportTypeDialog;
    private BadInfoReportPresenter reportPresenter;
    private String[] reportTypes;
    /**
     * Set by the text watchers; together with selectedTypeIndex they decide whether submitButton
     * is enabled.
     */
    private boolean realNameFilled, phoneFilled, detailFilled;
    /**
     * minDetailLength is the detail minimum for enabling submit and also the name length above
     * which submit is refused; maxDetailLength is only displayed in the counter here.
     */
    private final int minDetailLength = 5, maxDetailLength = 1500;
    /**
     * -1 means no type has been chosen yet; submit sends this index plus one.
     */
    private int selectedTypeIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_info_report_layout);
    }

    @Override
    public void initData() {
        setTitle(R.string.bad_info_report);
        setBackIcon(R.mipmap.icon_back, this);
        reportPresenter = new BadInfoReportPresenter(this, this);
    }

    /**
     * 显示选择类型弹窗
     */
    private void showReportTypeDialog() {
        // Built lazily once and then reused, so the chosen position survives reopening.
        if (null == reportTypeDialog) {
            reportTypeDialog = new SingleWheelDialog(this);
            reportTypeDialog.setTitle(getString(R.string.report_type));
            // reportTypes is filled here and read in onConfirm, so it is non-null whenever a
            // selection is applied.
            reportTypes = getResources().getStringArray(R.array.report_type);
            reportTypeDialog.setItems(ArrayUtil.toList(reportTypes));
            reportTypeDialog.setCallback(new BaseDialog.Callback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    // The wheel was filled from reportTypes, so its selected index picks the label
                    // from the same array.
                    selectedTypeIndex = reportTypeDialog.getWheelView().getSelectedIndex();
                    reportTypeText.setText(reportTypes[selectedTypeIndex]);
                    // Re-evaluates the submit rule, since choosing a type may be the last missing
                    // piece.
                    submitButton.setEnabled(selectedTypeIndex >= 0 && realNameFilled && phoneFilled && detailFilled);
                }
            });
        }
        // Restores the previous choice when reopening; on first open the wheel keeps its own
        // default.
        if (selectedTypeIndex >= 0) {
            reportTypeDialog.setSelection(selectedTypeIndex);
        }
        reportTypeDialog.show();
    }

    @Override
    public void onReportFailed(String message) {
        // Only the loading dialog is closed; the inputs stay so the user can retry.
        dismissLoadingDialog();
        showLongToastMessage(message);
    }

    @Override
    public void initListeners() {
        reportTypeText = (TextView) findView(R.id.tv_select_report_type);
        inputCountText = (TextView) findView(R.id.tv_input_count);
        reportDetailLayout = (LinearLayout) findView(R.id.ll_report_detail);
        realNameEdit = (EditText) findView(R.id.edt_real_name);
        phoneEdit = (EditText) findView(R.id.edt_phone);
        reportDetailEdit = (EditText) findView(R.id.edt_report_detail);
        clearImage = (ImageView) findView(R.id.iv_clear);
        submitButton = (Button) findView(R.id.btn_ok);
    }

    @Override
    public void initViews() {
        // Draws a rounded 3dp white box with a 0.5dp color_909090 border around the detail input,
        // which must already have been found in initListeners.
        CommonBackgroundFactory.newDrawable().shape(1).cornerRadius(DensityUtils.dp2px(this, 3f))
                .solid(1).solidColor(getResources().getColor(R.color.white))
                .stroke(1).strokeWidth(DensityUtils.dp2px(this, 0.5f))
                .strokeColor(getResources().getColor(R.color.color_909090)).into(reportDetailLayout);
    }

    @Override
    public void initOthers() {
        reportTypeText.setOnClickListener(this);
        realNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any character counts here, even a space, although submit trims the name.
                realNameFilled = editable.length() > 0;
                submitButton.setEnabled((selectedTypeIndex >= 0) && realNameFilled && phoneFilled && detailFilled);
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-emptiness is checked here; the phone format is checked on submit with
                // PhoneNumberUtils.isValidPhone.
                phoneFilled = editable.length() > 0;
                submitButton.setEnabled((selectedTypeIndex >= 0) && realNameFilled && phoneFilled && detailFilled);
            }
        });
        reportDetailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int a = editable.length();
                // Counter text such as 4/1500; the length is the raw count, spaces included.
                inputCountText.setText(TextUtils.concat(String.valueOf(a), "/", String.valueOf(maxDetailLength)));
                // For example, 4 characters leave submit disabled and 5 enable it, if the other
                // conditions hold.
                detailFilled = a >= minDetailLength;
                submitButton.setEnabled((selectedTypeIndex >= 0) && realNameFilled && phoneFilled && detailFilled);
            }
        });
        clearImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onReportSuccess() {
        // Report accepted: close the loading dialog, show a toast, and finish back to the previous
        // screen.
        dismissLoadingDialog();
        showLongToastRes(R.string.bad_info_reported);
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_select_report_type:
                showReportTypeDialog();
                break;
            case R.id.iv_clear:
                // Clearing fires the detail watcher, which resets the counter to 0/1500 and
                // disables submit.
                reportDetailEdit.setText("");
                break;
            case R.id.btn_ok:
                String realName = realNameEdit.getText().toString().trim(),
                        phone = phoneEdit.getText().toString().trim(),
                        detail = reportDetailEdit.getText().toString().trim();
                // The checks run in order and stop at the first failure, so only one field shows
                // an error at a time.
                boolean isPhoneNumber = PhoneNumberUtils.isValidPhone(phone);
                // A trimmed name of 6 or more characters is refused; 5 or fewer passes.
                if (realName.length() > minDetailLength) {
                    realNameEdit.setError(getString(R.string.input_name_error));
                } else if (!isPhoneNumber) {
                    phoneEdit.setError(getString(R.string.register_phone_tips));
                } else {
                    showLoadingDialog(getString(R.string.committing));
                    // The type is sent 1-based, so the first wheel entry (index 0) goes out as 1.
                    // Trimmed values are sent, and the uid comes from the current account.
                    reportPresenter.submitReport(AccountManager.getInstance().getAccount().uid,
                            selectedTypeIndex + 1,
                            realName, phone, detail);
                }
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}
