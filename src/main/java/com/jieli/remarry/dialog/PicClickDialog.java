/*
 * Menu for a tapped photo with rows for delete, view large and set or change avatar. updateOptions
 * chooses which rows show and whether the avatar row means set or change; setDeleteVisible and
 * setAvatarVisible can override single rows afterwards. A click calls the matching
 * PicClickListener method and then dismisses.
 */
package com.jieli.remarry.dialog;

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
import com.jieli.remarry.widget.ItemLayout;

public class PicClickDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Bound in bindViews, so updateOptions, setDeleteVisible and setAvatarVisible must be called
     * after that step.
     */
    private ItemLayout deleteLayout, viewLargePicLayout, setAvatarLayout;

    public interface PicClickListener {
        void onDelete();

        void onViewLarge();

        void onSetAvatar();

        void onChangeAvatar();
    }

    /**
     * Chosen in updateOptions; decides whether the avatar row calls onChangeAvatar or onSetAvatar.
     */
    private boolean isAvatar = false;

    public PicClickDialog(Context context) {
        super(context);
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

    /**
     * For the avatar photo, delete is hidden and the avatar row reads change avatar, and
     * showAddAvatar also hides view large. For any other photo, delete and set as avatar both
     * show. View large is made visible first so each call starts from a known state.
     */
    public void updateOptions(boolean isAvatar, boolean showAddAvatar) {
        this.isAvatar = isAvatar;

        viewLargePicLayout.setVisibility(View.VISIBLE);

        if (isAvatar) {
            deleteLayout.setVisibility(View.GONE);
            setAvatarLayout.setVisibility(View.VISIBLE);
            setAvatarLayout.setLeftText(context.getString(R.string.change_avatar));

            if (showAddAvatar) {
                viewLargePicLayout.setVisibility(View.GONE);
            }
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
            setAvatarLayout.setVisibility(View.VISIBLE);
            setAvatarLayout.setLeftText(context.getString(R.string.set_as_avatar));
        }
    }

    @Override
    protected void bindViews() {
        deleteLayout = (ItemLayout) findView(R.id.delete_layout);
        viewLargePicLayout = (ItemLayout) findView(R.id.view_large_pic_layout);
        setAvatarLayout = (ItemLayout) findView(R.id.set_avatar_layout);
    }

    public void setDeleteVisible(boolean show) {
        deleteLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAvatarVisible(boolean show) {
        if (show) {
            setAvatarLayout.setVisibility(View.VISIBLE);
        } else {
            setAvatarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        deleteLayout.setOnClickListener(this);
        viewLargePicLayout.setOnClickListener(this);
        setAvatarLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.delete_layout:
                if (picClickListener != null) {
                    picClickListener.onDelete();
                }

                break;
            case R.id.view_large_pic_layout:
                if (picClickListener != null) {
                    picClickListener.onViewLarge();
                }

                break;
            case R.id.set_avatar_layout:
                if (picClickListener != null) {
                    // The row's label and this branch both follow isAvatar, so they stay in step
                    // as long as updateOptions set both.
                    if (isAvatar) {
                        picClickListener.onChangeAvatar();
                    } else {
                        picClickListener.onSetAvatar();
                    }
                }

                break;
            default:
                break;
        }

        // The callback runs before dismiss here, and every click, even an unmatched one, closes
        // the menu.
        dismiss();
    }

    /**
     * Optional; with none set, rows only close the menu.
     */
    private PicClickListener picClickListener;

    public void setListener(PicClickListener listener) {
        this.picClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pic_click_layout;
    }
}
