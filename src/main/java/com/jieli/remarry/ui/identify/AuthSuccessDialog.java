/*
 * Shows a dialog stretched to the application's reported screen width and height and centred,
 * using the layout from getLayoutId. Views are looked up in initViews and wired in initListeners.
 * Tapping the auth layout closes the dialog and then calls the inherited listener's onConfirm when
 * one is set. The video auth screen shows it non-cancelable on success and dismisses it itself
 * after two seconds.
 */
package com.jieli.remarry.ui.identify;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.dialog.BaseDialog;

public class AuthSuccessDialog extends BaseDialog implements View.OnClickListener {

    ViewGroup layoutAuth;

    public AuthSuccessDialog(Context c) {
        super(c);
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = RemarryApplication.getInstance().getScreenWidth();
        attributes.height = RemarryApplication.getInstance().getScreenHeight();
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void initViews() {
        layoutAuth = (ViewGroup) findView(R.id.layout_auth);
    }

    @Override
    protected void initListeners() {
        layoutAuth.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_auth_success_layout;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the id check, so any click routed here closes the dialog even if
        // no case matches.
        dismiss();
        switch (v.getId()) {
            case R.id.layout_auth:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }
}
