/*
 * Picker dialog with a title and one wheel of strings plus OK and Cancel. setTitle and setItems
 * only store values, which initViews puts into the views, so they must be called before that step.
 * The dialog keeps no chosen value itself: the caller reads the wheel through getWheelView, for
 * example from the listener's onConfirm.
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
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.widget.wheelview.WheelView;

import java.util.List;

public class SingleWheelDialog extends BaseDialog implements View.OnClickListener {
    private String title;
    private List<String> items;

    public SingleWheelDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Five sixths of the screen width and centred, as in the other wheel dialog.
        attributes.width = RemarryApplication.getInstance().getScreenWidth() * 5 / 6;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    private TextView titleView;
    private WheelView<String> wheelView;
    private Button okButton, cancelButton;

    @Override
    protected void bindViews() {
        titleView = (TextView) findView(R.id.tv_dialog_title);
        wheelView = (WheelView<String>) findView(R.id.wheelView_dialog_single_wheel_view);
        okButton = (Button) findView(R.id.btn_ok);
        cancelButton = (Button) findView(R.id.btn_cancel);
    }

    /**
     * Passes straight to the wheel, so it needs bindViews to have run, since wheelView is null
     * before that.
     */
    public void setSelection(int index) {
        wheelView.setSelection(index);
    }

    @Override
    protected void initViews() {
        titleView.setText(title);

        wheelView.setSelectorColor(getContext().getResources()
                .getColor(R.color.register_base_color));
        wheelView.setSelectorStrokeWidth(DensityUtils.dpToPx(getContext(), 2.5f));
        wheelView.setSelectorVerticalPadding(DensityUtils.dpToPx(getContext(), 5f));
        wheelView.setTextSize(17);
        wheelView.setOffset(1);
        // Items set last, after the wheel's styling and offset.
        wheelView.setItems(items);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_single_wheel_view_layout;
    }

    /**
     * Lets the caller read the selection after OK, since onClick stores nothing.
     */
    public WheelView<String> getWheelView() {
        return wheelView;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_ok:
                // Both buttons dismiss before calling the listener; the wheel reference stays set,
                // so the callback can still read it through getWheelView.
                dismiss();

                if (listener != null) {
                    listener.onConfirm();
                }

                break;
            case R.id.btn_cancel:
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
