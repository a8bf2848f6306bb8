/*
 * Second registration step: it shows the phone number from step one, waits for a full verification
 * code and sends it through RegisterStep2Presenter. A CountdownTimer keeps the resend link
 * disabled while it shows the remaining time. Resending calls register again, and when that
 * succeeds onCodeSent restarts the countdown. A verified code opens BasicProfileActivity with the
 * phone and password as extras, and the timer is stopped on detach.
 */
package com.jieli.remarry.ui.register_login.module_register;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.basic.BasicProfileActivity;
import com.jieli.remarry.ui.register_login.base.RegisterAndLoginBaseFragment;
import com.jieli.remarry.ui.register_login.module_register.contract.RegisterVerifyView;
import com.jieli.remarry.ui.register_login.module_register.presenter.RegisterStep2Presenter;
import com.jieli.remarry.util.CountdownTimer;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.CodeFillView;

public class RegisterStep2Fragment extends RegisterAndLoginBaseFragment implements RegisterVerifyView, CountdownTimer.CountdownListener {

    private TextView phoneNumText, resendText, codeTipsText;
    private CodeFillView codeFillView;
    private RegisterStep2Presenter presenter;
    private CountdownTimer countdownTimer;
    private String phone, password;

    @Override
    public void initData() {
        LogReporter.sendViewLog(activity, 1008);
        // Both keys are written by RegisterStep1Fragment just before it replaces itself with this
        // fragment.
        phone = getArguments().getString("register_phone_num");
        password = getArguments().getString("register_password");
        if (TextUtils.isEmpty(phone)) {
            removeFragment();
        }
        presenter = new RegisterStep2Presenter(getActivity(), this);
        countdownTimer = new CountdownTimer(this);
        // The countdown starts at once, because step one opens this fragment from its register
        // success callback.
        countdownTimer.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register_step2_layout;
    }

    @Override
    public void initViews() {
        phoneNumText = (TextView) findView(R.id.phone_num_text_view);
        resendText = (TextView) findView(R.id.code_send_tv);
        codeFillView = (CodeFillView) findView(R.id.code_fill_view);
        codeTipsText = (TextView) findView(R.id.code_tips_tv);
    }

    @Override
    public void initOthers() {
        phoneNumText.setText(phone);
    }

    @Override
    public void initListeners() {
        resendText.setOnClickListener(this);
        codeFillView.setOnTextChangeListener(new CodeFillView.CodeChangeListener() {
            @Override
            public void onCodeChanged(String text) {
                // Verification fires as soon as isCodeComplete accepts the text, and any earlier
                // tip is cleared first.
                if (codeFillView.isCodeComplete(text)) {
                    showCodeTips("");
                    verifyCode(text);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.code_send_tv:
                // Resending repeats the register call with the same phone and password, and its
                // success reaches onCodeSent through the presenter.
                presenter.register(phone, password);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTick(long remaining) {
        String temp = String.valueOf(remaining);
        String tips = getString(R.string.code_remain_tips, temp);
        // Finding the number's position lets only the number be colored. For remaining 45, temp is
        // "45" and the span covers index to index + 2.
        int index = tips.indexOf(temp);
        resendText.setTextColor(getResources().getColor(R.color.register_text_grey_color));
        SpannableStringBuilder styledText = new SpannableStringBuilder(tips);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_btn_normal_color)),
                index, index + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendText.setText(styledText);
        // The link stays disabled while ticks arrive, and onFinish enables it again.
        resendText.setEnabled(false);
    }

    @Override
    public void showCodeTips(String tips) {
        codeTipsText.setText(tips);
    }

    @Override
    public void onFinish() {
        resendText.setTextColor(getResources().getColor(R.color.register_btn_normal_color));
        resendText.setText(getString(R.string.re_send_code));
        resendText.setEnabled(true);
    }

    private void verifyCode(String code) {
        presenter.verifyCode(phone, code);
    }

    @Override
    public void onCodeSent() {
        countdownTimer.start();
    }

    @Override
    public void onVerifySuccess() {
        // The code is cleared before the profile screen opens, and that screen receives the phone
        // and password as intent extras.
        codeFillView.clearCode();
        Intent intent = new Intent(activity, BasicProfileActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping the timer here keeps later ticks from touching the views of a fragment that has
        // left its activity.
        countdownTimer.stop();
    }
}
