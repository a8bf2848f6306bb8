/*
 * Blocking notice that the user must confirm, after which the app logs out from the top activity.
 * showOnce is the only way to create it, and a static flag guarded by the class lock keeps a
 * second copy from opening while one is shown. onDismiss clears the flag, so a later call can show
 * it again.
 */
package com.jieli.remarry.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.util.LogoutHelper;

public class OtherDeviceLoginDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private Button confirmButton;

    private static volatile boolean isShowing = false;

    private OtherDeviceLoginDialog(Context context) {
        super(context);
        // Neither back nor an outside touch closes it, so dismissal only comes from the confirm
        // button.
        setCancelable(false);
        setOutsideCancelable(false);
    }

    public static void showOnce(Context context) {
        synchronized (OtherDeviceLoginDialog.class) {
            if (!isShowing) {
                new OtherDeviceLoginDialog(context).show();
                // Set inside the lock right after show, so a concurrent caller waiting on the lock
                // sees it and skips.
                isShowing = true;
            }
        }
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void bindViews() {
        confirmButton = (Button) findView(R.id.btn_confirm);
    }

    @Override
    protected void initViews() {
        confirmButton.setOnClickListener(this);
        // Registered here so every dismissal resets isShowing.
        setOnDismissListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_confirm) {
            dismiss();

            LogoutHelper.logout(ActivityStack.getInstance().getTopActivity());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_other_device_login_layout;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        isShowing = false;
    }
}
