package com.jieli.remarry.ui.settings.callback;

import android.graphics.Bitmap;

import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

/**
 * View for the phone change: image code loaded or failed, token result or failure.
 */
public interface PhoneModifyView {
    void onImageCodeLoadFailed();
    void onImageCodeLoaded(Bitmap bitmap);
    void onImageCodeChecked(ModifyPhoneTokenEntity entity);
    void onCheckImageCodeFailed(String message);
}
