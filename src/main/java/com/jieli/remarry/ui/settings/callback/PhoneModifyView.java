package com.jieli.remarry.ui.settings.callback;

import android.graphics.Bitmap;

import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

/**
 * View for the phone change: loading state, QR code image, token result or failure.
 */
public interface PhoneModifyView {
    void showLoading();
    void showQrCode(Bitmap bitmap);
    void onTokenLoaded(ModifyPhoneTokenEntity entity);
    void onFailed(String message);
}
