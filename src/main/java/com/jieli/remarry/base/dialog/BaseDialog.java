package com.jieli.remarry.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jieli.remarry.R;

/**
 * Base of the app's dialogs, in the BaseDialog style. onCreate sets the layout, then calls the
 * hooks in this order: initWindow, setupWindow (sizing and placing the window), bindViews,
 * findViews (finding views), initViews, bindData (filling them), initListeners, setListeners.
 * Subclasses override the ones they need.
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;
    protected Callback listener;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initWindow();
        setupWindow();
        bindViews();
        findViews();
        initViews();
        bindData();
        initListeners();
        setListeners();
    }

    protected abstract int getLayoutId();

    /**
     * By default the window spans the screen width and wraps its content's height.
     */
    protected void initWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
    }

    protected void setupWindow() {
    }

    protected void bindViews() {
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void bindData() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    public void setCallback(Callback callback) {
        this.listener = callback;
    }

    /**
     * Whether a touch outside the window closes the dialog.
     */
    public void setOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * The two answers of a dialog: onConfirm for its confirming button, onCancel for the other.
     */
    public interface Callback {
        void onCancel();

        void onConfirm();
    }
}
