/*
 * Runs the last step of a phone number change, where the user enters the code sent to the new
 * number and can ask for it again once a countdown ends. Two presenters share this screen:
 * ModifyPhoneStep2Presenter resends the code and ModifyPhoneStep3Presenter checks it. Both use the
 * old number, the new number and the token from the arguments. Each successful resend replaces the
 * token and restarts the countdown, so the next resend or check uses the latest token. On success
 * the screen logs a view event and pops back to SettingsFragment.
 */
package com.jieli.remarry.ui.settings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.ui.settings.callback.PhoneTokenCallback;
import com.jieli.remarry.ui.settings.callback.ResultCallback;
import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;
import com.jieli.remarry.ui.settings.presenter.ModifyPhoneStep2Presenter;
import com.jieli.remarry.ui.settings.presenter.ModifyPhoneStep3Presenter;
import com.jieli.remarry.util.CountdownTimer;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.CodeFillView;

/**
 * 修改手机号（第三步）
 */

public class ModifyPhoneStep3Fragment extends BaseFragment
        implements View.OnClickListener, PhoneTokenCallback, ResultCallback, CountdownTimer.CountdownListener {

    /**
     * Calls onTick and onFinish on this fragment. It is started on entry and after each resend,
     * and stopped in onDetach.
     */
    private CountdownTimer countdownTimer;
    private ModifyPhoneStep2Presenter sendPresenter;
    private ModifyPhoneStep3Presenter verifyPresenter;
    private TextView resendView;
    private TextView tipText;
    private TextView phoneText;
    private CodeFillView codeFillView;
    private Button confirmButton;
    private String oldPhone;
    private String newPhone;
    /**
     * Replaced by each successful resend, so verify always sends the newest token.
     */
    private String token;

    @Override
    public void onPhoneModified() {
        LogReporter.sendViewLog(activity, 6002);
        dismissLoadingDialog();
        showToast(activity.getString(R.string.modify_phone_success));
        // Pops back to SettingsFragment, dropping all three steps at once.
        activity.popToFragment(SettingsFragment.class);
    }

    @Override
    public void onTick(long secondUntilFinished) {
        // Colours only the seconds inside the formatted tip. For example, 45 gives the text "45",
        // whose span starts where indexOf finds it and covers two characters. The view stays
        // disabled while the countdown runs, so no resend can be tapped.
        String second = String.valueOf(secondUntilFinished);
        String text = getString(R.string.code_remain_tips, second);
        int start = text.indexOf(second);
        resendView.setTextColor(getResources().getColor(R.color.register_text_grey_color));
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.register_btn_normal_color));
        builder.setSpan(foregroundColorSpan, start, start + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendView.setText(builder);
        resendView.setEnabled(false);
    }

    @Override
    public void onModifyCodeSent(ModifyPhoneTokenEntity entity) {
        dismissLoadingDialog();
        token = entity.token;
        // Restarting the countdown disables the resend view again until onFinish.
        countdownTimer.start();
    }

    @Override
    public void onModifyPhoneFailed(String error) {
        dismissLoadingDialog();
        showToast(error);
    }

    @Override
    public void onSendModifyCodeFailed(String error) {
        dismissLoadingDialog();
        showToast(error);
    }

    @Override
    public void onFinish() {
        // Restores the resend text and colour and makes the view tappable again.
        resendView.setTextColor(getResources().getColor(R.color.register_btn_normal_color));
        resendView.setText(getString(R.string.re_send_code));
        resendView.setEnabled(true);
    }

    @Override
    public void initViews() {
        countdownTimer = new CountdownTimer(this);
        sendPresenter = new ModifyPhoneStep2Presenter(activity, this);
        verifyPresenter = new ModifyPhoneStep3Presenter(activity, this);
        Bundle args = getArguments();
        oldPhone = args.getString("modify_phone_old_phone");
        newPhone = args.getString("modify_phone_new_phone");
        token = args.getString("modify_phone_token");
    }

    @Override
    public void initData() {
        resendView = (TextView) findView(R.id.code_send_tv);
        phoneText = (TextView) findView(R.id.phone_num_text_view);
        tipText = (TextView) findView(R.id.code_tips_tv);
        codeFillView = (CodeFillView) findView(R.id.code_fill_view);
        confirmButton = (Button) findView(R.id.btn_ok);
    }

    @Override
    public void initListeners() {
        phoneText.setText(newPhone);
        // The countdown starts on entry because step 2 has just sent a code.
        countdownTimer.start();
    }

    @Override
    public void initOthers() {
        resendView.setOnClickListener(this);
        codeFillView.setOnTextChangeListener(new CodeFillView.CodeChangeListener() {
            @Override
            public void onCodeChanged(String code) {
                // Confirm is enabled only while the code view reports a complete code. A complete
                // code also clears the tip text.
                if (codeFillView.isCodeComplete(code)) {
                    tipText.setText("");
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        confirmButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.code_send_tv) { // 重新发送验证码
            showLoadingDialog(activity.getString(R.string.committing));
            // Sends the current token; the reply replaces it in onModifyCodeSent.
            sendPresenter.sendCode(oldPhone, newPhone, token);
        } else if (id == R.id.btn_ok) { // 确认
            showLoadingDialog(activity.getString(R.string.verifying));
            verifyPresenter.verify(oldPhone, newPhone, codeFillView.getText(), token);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_modify_phone_step_3_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown so no tick reaches the views after the fragment leaves its activity.
        countdownTimer.stop();
    }
}
