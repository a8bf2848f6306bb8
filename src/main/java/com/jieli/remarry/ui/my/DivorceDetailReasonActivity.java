/*
 * Edit screen for the detailed divorce reason. initViews reads the detailReason extra, and
 * initOthers keeps reason and its word counter in step with the text field. The operation button
 * sends the trimmed text through DivorceReasonPresenter. When the presenter answers through
 * onFailed, the screen shows the message, broadcasts save_divorce_reason with the reason and
 * closes; bindViews only reports a network error. The views are looked up in initListeners, so
 * that call must come before initViews and initOthers use them.
 */
package com.jieli.remarry.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.ui.my.callback.ProgressCallback;
import com.jieli.remarry.ui.my.presenter.DivorceReasonPresenter;

/**
 * 详细离婚原因界面
 *
 */
public class DivorceDetailReasonActivity extends BaseActivity implements View.OnClickListener, ProgressCallback {
	private DivorceReasonPresenter presenter;
	private TextView wordCountView;
	private EditText reasonInput;
	/**
	 * Current text of the field; it starts from the intent extra or as empty, then changes with
	 * every edit.
	 */
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_divorce_detail_reason_layout);
	}

	@Override
	public void initData() {
		setTitle(R.string.divorce_detail_reason);
		setOperationText(R.string.ok , this);
		setBackIcon(R.mipmap.icon_back);
		presenter = new DivorceReasonPresenter(this,this);
	}

	/**
	 * Presenter reply path: shows the result, then sends a package-restricted save_divorce_reason
	 * broadcast so DivorceReasonActivity can redraw its detail text before this screen finishes.
	 * The broadcast carries reason, which is the untrimmed field text, not the trimmed text that
	 * was sent.
	 */
	@Override
	public void onFailed(String result) {
		ToastUtil.showText(this, result, Toast.LENGTH_SHORT);
		dismissLoadingDialog();
		Intent data = new Intent("save_divorce_reason");
		data.setPackage(getPackageName());
		data.putExtra("detailReason", reason);
		sendBroadcast(data);
		finish();
	}

	@Override
	public void initListeners() {
		reasonInput = (EditText) findView(R.id.divorce_reason_edit_text);
		wordCountView = (TextView) findView(R.id.divorce_reason_word_count_hint);
	}

	@Override
	public void initViews() {
		Intent data = getIntent();
		reason = data.getStringExtra("detailReason");
		// A missing extra becomes empty, so the counter and setText always get a non-null string.
		if (reason == null) {
			reason = "";
		}
		showReason();
	}

	@Override
	public void initOthers() {
		reasonInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				reason = s.toString();
				updateWordCount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		reasonInput.setOnClickListener(this);
	}

	/** 展示详情 */
	private void showReason() {
		// Updates the counter directly, because setText only recounts through the watcher after
		// initOthers has attached it.
		updateWordCount();
		reasonInput.setText(reason);
	}

	/** 更新字数 */
	private void updateWordCount() {
		// Empty text shows the limit hint. Otherwise the counter shows length over 1500, so 12
		// characters read 12/1500.
		if (TextUtils.isEmpty(reason)) {
			wordCountView.setText(R.string.divorce_detail_word_count_limit);
		} else {
			wordCountView.setText(reason.length() + "/1500");
		}

	}

	/**
	 * Shows the network error tip and hides the loading dialog; it binds no views.
	 */
	@Override
	public void bindViews() {
		ToastUtil.showRes(this, R.string.network_error_tip, Toast.LENGTH_SHORT);
		dismissLoadingDialog();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.rl_operation:
				//保存详细原因
				String tempReason = reasonInput.getText().toString().trim();
				// Text that has fewer than 5 characters after trimming, for example "  abc ", is
				// rejected with a hint and nothing is sent.
				if(tempReason.length() <5){
					ToastUtil.showRes(this, R.string.divorce_detail_hint, Toast.LENGTH_SHORT);
					return;
				}
				showLoadingDialog(getString(R.string.dealing));
				presenter.saveDivorceReason(tempReason);
				break;
			default:
				break;
		}
	}
}
