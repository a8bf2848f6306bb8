/*
 * Shows a centered dialog after a failed order, offering two choices: cancel or pay again.
 * BaseDialog drives setup through the initWindow, initViews, setListeners and getLayoutId hooks.
 * onClick closes the dialog first and then passes the choice to the inherited listener: repay goes
 * to onConfirm and cancel goes to onCancel.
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
 * 订单失败dialog
 */

public class OrderFailDialog extends BaseDialog implements View.OnClickListener{

    private View cancelButton;

    private View repayButton;

    public OrderFailDialog(Context context) {
        super(context);
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is five sixths of the screen, multiplied before dividing so integer division loses
        // little. For example, 1080 * 5 = 5400, and 5400 / 6 = 900 pixels.
        lp.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void initViews() {
        cancelButton = findView(R.id.cancel_btn);
        repayButton = findView(R.id.repay_btn);
    }

    @Override
    protected void setListeners() {
        // Requires initViews to have run first, otherwise both button fields are still null.
        cancelButton.setOnClickListener(this);
        repayButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_fail_layout;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The dialog is dismissed before dispatch, so it closes on either button even when no
        // listener is set.
        dismiss();
        switch (view.getId()){
            case R.id.repay_btn:
                // listener is inherited and may be unset; the check lets a tap just close the
                // dialog in that case.
                if(listener != null){
                    listener.onConfirm();
                }
                break;
            case R.id.cancel_btn:
                if(listener != null){
                    listener.onCancel();
                }
                break;
        }
    }
}
