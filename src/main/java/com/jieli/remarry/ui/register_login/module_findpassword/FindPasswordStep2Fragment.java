/*
 * Second recovery step: shows the phone number passed from step one, starts a resend countdown and
 * lets the user type the SMS code into CodeFillView. Once the code is complete, SmsCheckPresenter
 * checks it. On success the fragment, as SmsCheckView, receives setSmsCheckToken and moves on to
 * PasswordSettingFragment; on a failed request it receives showRequestError, which clears the
 * code. The CountdownTimer calls onTick and onFinish to lock and unlock the resend link, and token
 * holds the latest value from the arguments or from onSmsCodeSent.
 */
package com.jieli.remarry.ui.register_login.module_findpassword;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.register_login.base.RegisterAndLoginBaseFragment;
import com.jieli.remarry.ui.register_login.module_findpassword.presenter.SmsCheckPresenter;
import com.jieli.remarry.ui.register_login.module_findpassword.view.SmsCheckView;
import com.jieli.remarry.util.CountdownTimer;
import com.jieli.remarry.widget.CodeFillView;

/**
 * <p>输入验证码Fragment</p>
 */

public class FindPasswordStep2Fragment extends RegisterAndLoginBaseFragment implements SmsCheckView, CountdownTimer.CountdownListener {

    private CodeFillView codeFillView;
    private String phoneNumber;
    private SmsCheckPresenter presenter;
    private CountdownTimer countdownHelper;
    private TextView resendView;
    private TextView phoneNumView;
    private TextView codeTipsView;
    /**
     * Starts as the step-one token and is replaced on each onSmsCodeSent; it is passed back on
     * resend.
     */
    private String token;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find_password_step2_layout;
    }

    @Override
    public void initViews() {
        phoneNumber = getArguments().getString("register_phone_num");
        token = getArguments().getString("find_password_token");
        // A missing phone number ends this step.
        if (TextUtils.isEmpty(phoneNumber)) {
            removeFragment();
        }
        presenter = new SmsCheckPresenter(getActivity(), this);
        countdownHelper = new CountdownTimer(this);
        // The countdown starts during setup, so resend is locked from the moment the screen
        // appears.
        countdownHelper.start();
    }

    @Override
    public void initData() {
        resendView = findView(R.id.code_send_tv);
        phoneNumView = findView(R.id.phone_num_text_view);
        codeFillView = findView(R.id.code_fill_view);
        codeTipsView = findView(R.id.code_tips_tv);
    }

    @Override
    public void initListeners() {
        phoneNumView.setText(phoneNumber);
    }

    @Override
    public void initOthers() {
        resendView.setOnClickListener(this);
        codeFillView.setOnTextChangeListener(new CodeFillView.CodeChangeListener() {
            @Override
            public void onCodeChanged(String code) {
                // Nothing is sent until every cell is filled; the old tip is cleared first so an
                // earlier error does not stay next to a new attempt.
                if (codeFillView.isCodeComplete(code)) {
                    codeTipsView.setText("");
                    presenter.checkSmsCode(phoneNumber, code);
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
                // Resend passes the current token, unlike step one, which passes null.
                presenter.sendSmsCode(phoneNumber, null, token);
                break;
            default:
                break;
        }
    }


    @Override
    public void onTick(long remainingSeconds) {
        // The remaining seconds are inserted into the tip and coloured; with min "59",
        // indexOfColor is the first position of "59" in tips and the span covers 2 characters.
        String min = String.valueOf(remainingSeconds);
        String tips = getString(R.string.code_remain_tips, min);
        int indexOfColor = tips.indexOf(min);
        resendView.setTextColor(getResources().getColor(R.color.register_text_grey_color));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.register_btn_normal_color)), indexOfColor, indexOfColor + min.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendView.setText(spannableStringBuilder);
        // Resend stays disabled on every tick until onFinish enables it.
        resendView.setEnabled(false);
    }

    @Override
    public void onFinish() {
        resendView.setTextColor(getResources().getColor(R.color.register_btn_normal_color));
        resendView.setText(getString(R.string.re_send_code));
        resendView.setEnabled(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping the timer here keeps it from updating resendView after the fragment leaves its
        // activity.
        countdownHelper.stop();
    }

    @Override
    public void onSmsCodeSent(String token) {
        this.token = token;
        // A fresh code restarts the countdown, which locks resend again.
        countdownHelper.start();


    }

    @Override
    public void showCodeError(String errorMessage) {
        // An empty message leaves the current tip unchanged.
        if (!TextUtils.isEmpty(errorMessage)) {
            codeTipsView.setText(errorMessage);
        }
    }

    @Override
    public void showRequestError(String errorMessage) {
        showCodeError(errorMessage);
        // The typed code is wiped so the user can enter it again; the next complete code triggers
        // another check.
        codeFillView.clearCode();
    }


    @Override
    public void setSmsCheckToken(String token) {

        // The check token replaces the send token under the same key that PasswordSettingFragment
        // reads.
        Bundle bundle = new Bundle();
        bundle.putString("find_password_token", token);
        bundle.putString("register_phone_num", phoneNumber);
        replaceFragment(PasswordSettingFragment.class, bundle);
    }
}
