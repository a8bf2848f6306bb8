/*
 * Shows a centered confirmation dialog for a successful payment, with a single button that closes
 * it. Window sizing matches the failure dialog, and BaseDialog calls the layout, view and listener
 * hooks.
 */
package com.jieli.remarry.pay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.dialog.BaseDialog;

/**
 * 支付结果dialog
 */

public class OrderSuccessDialog extends BaseDialog implements View.OnClickListener {

    private View sureButton;

    public OrderSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Five sixths of the screen width in whole pixels; for example, 720 gives 600.
        lp.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void initViews() {
        sureButton = findView(R.id.sure_btn);
    }

    @Override
    protected void setListeners() {
        // sureButton is assigned in initViews, which must run before this.
        sureButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_success_layout;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Closing is the button's whole effect, since the switch below takes no action for
        // sure_btn.
        dismiss();
        switch (view.getId()){
            case R.id.sure_btn:
                break;
        }
    }
}
