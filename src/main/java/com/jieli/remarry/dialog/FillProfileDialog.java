/*
 * Prompt asking the user to fill in their profile, with a banner picked by the account's gender, a
 * message and OK and close controls. setContent replaces the message; OK and close both dismiss
 * and then call onConfirm or onCancel on the listener when it is set.
 */
package com.jieli.remarry.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.dialog.BaseDialog;

public class FillProfileDialog extends BaseDialog implements View.OnClickListener { //填写个人资料的Dialog

    private ImageView closeView, bannerView;
    private Button okButton;

    public FillProfileDialog(Context context) {
        super(context);
        // Kept so setContent can read the default tip string.
        this.hostContext = context;
    }

    private Context hostContext;

    @Override
    protected void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    private TextView contentText;

    /**
     * Only works once bindViews has set contentText; called earlier it does nothing. Null or empty
     * text puts back the default fill-profile tip.
     */
    public void setContent(String text) {
        if(contentText!=null){
            if(TextUtils.isEmpty(text)){
                contentText.setText(hostContext.getString(R.string.fill_extra_profile_dialog_tip));
            }else {
                contentText.setText(text);
            }
        }
    }

    @Override
    protected void bindViews() {
        bannerView = (ImageView) findView(R.id.iv_banner);
        okButton = (Button) findView(R.id.btn_ok);
        closeView = (ImageView) findView(R.id.iv_close);
        contentText = (TextView) findView(R.id.content_tv);
    }

    @Override
    protected void initViews() {
        // Gender 0 picks the man banner and any other value the woman banner, read from the
        // current account each time the views are set up.
        bannerView.setImageResource(AccountManager.getInstance().getAccount().gender == 0 ? R.mipmap.banner_fill_user_info_man : R.mipmap.banner_fill_user_info_woman);

        okButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fill_extra_profile;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_ok:
                dismiss();

                if (listener != null) {
                    listener.onConfirm();
                }

                break;
            // The close icon acts as cancel: it dismisses and calls onCancel.
            case R.id.iv_close:
                dismiss();

                if (listener != null) {
                    listener.onCancel();
                }

                break;
            default:
                break;
        }
    }
}
