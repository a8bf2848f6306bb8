/*
 * Generic two-button dialog showing a title and a message. The texts are stored by the constructor
 * and only put into the views in initViews, after bindViews has found them. Either button
 * dismisses the dialog and then calls onCancel or onConfirm on the listener when one is set.
 */
package com.jieli.remarry.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.dialog.BaseDialog;

public class CommonDialog extends BaseDialog implements View.OnClickListener{
	private Button confirmButton;
	private Button cancelButton;

	private TextView titleView;
	private TextView contentView;

	private String title;
	private String content;

	private String cancelText, confirmText;

	public CommonDialog(Context context, String title, String content) {
		// Uses the app's cancel and OK strings for the buttons when the caller gives none.
		this(context, title, content, context.getString(R.string.cancel), context.getString(R.string.ok));
	}

	public CommonDialog(Context context, String title, String content,
						String cancelText, String confirmText) {
		super(context);
		this.title = title;
		this.content = content;
		this.cancelText = cancelText;
		this.confirmText = confirmText;
	}
	
	@Override
	protected void setupWindow() {
		Window window = getWindow();
		
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Five sixths of the screen width, centred, with the height fitting the title and message.
		attributes.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	protected void bindViews() {
		confirmButton = (Button) findView(R.id.btn_confirm);
		cancelButton = (Button) findView(R.id.btn_cancel);
		titleView = (TextView) findView(R.id.tv_title);
		contentView = (TextView) findView(R.id.tv_content);
	}

	@Override
	protected void initViews() {
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		titleView.setText(title);
		contentView.setText(content);

		cancelButton.setText(cancelText);
		confirmButton.setText(confirmText);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_common_layout;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		// Each button dismisses before notifying; clicks on any other view fall to default and do
		// nothing.
		switch (view.getId()) {
		case R.id.btn_cancel:
			dismiss();
			
			if (listener != null) {
				listener.onCancel();
			}
			
			break;
		case R.id.btn_confirm:
			dismiss();

			if (listener != null) {
				listener.onConfirm();
			}
			break;
		default:
			break;
		}
	}

}
