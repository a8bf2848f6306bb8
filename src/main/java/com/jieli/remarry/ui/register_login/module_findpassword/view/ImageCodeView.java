/*
 * Screen contract for the phone-and-image-captcha step; presenters pass null to showPhoneError and
 * showCodeError to clear a field's message.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.view;

import android.graphics.Bitmap;

import com.jieli.remarry.ui.register_login.base.LoadView;

public interface ImageCodeView extends LoadView{

    void clearErrors();
    void showPhoneError(String errorMsg);
    void showCodeError(String errorMsg);
    void showCaptcha(Bitmap bitmap);
    void showCaptchaError();
    void navigateToResetPassword(String token);
}
