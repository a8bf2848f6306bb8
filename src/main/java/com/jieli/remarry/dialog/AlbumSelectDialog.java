/*
 * Bottom sheet offering take photo, pick from album or cancel, each a clickable view wired to the
 * same onClick. Every click dismisses the sheet first, then reports the choice through
 * AlbumSelectListener if one is set; cancel only dismisses.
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
import com.jieli.remarry.base.dialog.BaseDialog;

public class AlbumSelectDialog extends BaseDialog implements View.OnClickListener {

    private AlbumSelectListener albumSelectListener;

    /**
     * Optional; without a listener every choice just closes the sheet.
     */
    public void setListener(AlbumSelectListener listener) {
        this.albumSelectListener = listener;
    }


    public interface AlbumSelectListener {
        void onTakePhoto();

        void onFromAlbum();
    }

    public AlbumSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full width, anchored to the bottom and animated with the BaseDialog style, so it appears
        // as a sheet along the screen's lower edge.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.BaseDialog);
        window.setGravity(Gravity.BOTTOM);
    }

    private View cancelView, takePhotoView, fromAlbumView;

    @Override
    protected void bindViews() {
        cancelView = findView(R.id.cancel_view);
        takePhotoView = findView(R.id.take_photo_view);
        fromAlbumView = findView(R.id.from_album_view);
    }

    @Override
    protected void initViews() {
        cancelView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        fromAlbumView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Dismissing before the switch means the cancel view needs no case of its own and falls
        // through to default.
        dismiss();

        switch (view.getId()) {
            case R.id.take_photo_view:
                if (albumSelectListener != null) {
                    albumSelectListener.onTakePhoto();
                }

                break;
            case R.id.from_album_view:

                if (albumSelectListener != null) {
                    albumSelectListener.onFromAlbum();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_album_select_layout;
    }
}
