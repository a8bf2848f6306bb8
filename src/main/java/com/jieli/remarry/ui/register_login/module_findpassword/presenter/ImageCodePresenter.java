/*
 * Drives the phone-and-image-captcha step of password recovery. loadCaptcha fetches the captcha
 * picture on a new background thread with the shared OkHttp client and posts the result back to
 * the main thread. validateInput checks the fields before the inherited sendSmsCode is called. The
 * two hooks map server errors to field messages or toasts, and pass a received token on to the
 * reset-password screen.
 */
package com.jieli.remarry.ui.register_login.module_findpassword.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.ui.register_login.module_findpassword.view.ImageCodeView;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Presenter for the phone-and-image-captcha step. imageCodeView keeps the ImageCodeView type, since the
 * base only holds a LoadView.
 */
public class ImageCodePresenter extends BaseFindPasswordPresenter {

    private Handler mainHandler;
    private ImageCodeView imageCodeView;

    public ImageCodePresenter(Context context, ImageCodeView view) {
        super(context, view);
        // Bound to the main looper so results from the download thread can touch the views, which
        // Android only allows on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        imageCodeView = view;
    }

    public void loadCaptcha() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = "/codeImg/getCodeImg.do";
                String fullUrl = RetrofitClient.getInstance(context2).getBaseUrl() + path;
                // Joins without doubling the slash: for a base URL ending in "/", the path's
                // leading "/" is dropped, giving .../codeImg/getCodeImg.do rather than
                // ...//codeImg/getCodeImg.do.
                if (RetrofitClient.getInstance(context2).getBaseUrl().endsWith("/") && path.startsWith("/")) {
                    fullUrl = RetrofitClient.getInstance(context2).getBaseUrl() + path.substring(1);
                }
                OkHttpClient client = RetrofitClient.getInstance(context2).getOkHttpClient();
                Call call = client.newCall(new Request.Builder()
                        .url(fullUrl)
                        .build());
                InputStream is = null;
                try {
                    Response response = call.execute();
                    is = response.body().byteStream();
                    // decodeStream returns null when the bytes are not a decodable image; that
                    // case is shown as a captcha error, the same as an IOException.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                imageCodeView.showCaptcha(bitmap);
                            } else {
                                imageCodeView.showCaptchaError();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageCodeView.showCaptchaError();
                        }
                    });
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onRequestError(String errorCode, String errMsg) {
        // Old field messages are cleared first. A missing code or message gives a toast with the
        // message, or network_error_tip when the message is empty. Otherwise -05009 and -05007 go
        // to the image-code field, -05013 to the phone field, and any other code to a toast.
        imageCodeView.clearErrors();
        if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(errMsg)) {
            ToastUtil.showToast(context2, TextUtils.isEmpty(errMsg) ? context2.getString(R.string.network_error_tip) : errMsg);
            return;
        }
        if (errorCode.equals("-05009") || errorCode.equals("-05007")) {
            imageCodeView.showCodeError(errMsg);
        } else if (errorCode.equals("-05013")) {
            imageCodeView.showPhoneError(errMsg);
        } else {
            ToastUtil.showToast(context2, errMsg);
        }
    }

    /**
     * A non-empty phone that fails isValidText shows register_phone_tips and returns false at
     * once; an empty phone leaves no message and falls through. The code field's message is always
     * cleared, so an empty image code shows up only in the value allTrue returns over both format
     * checks.
     */
    public boolean validateInput(String phone, String imageCode) {
        boolean valid = true;
        // 先验证格式
        boolean phoneFormatValid = isValidText(phone);
        boolean codeFormatValid = isNotEmpty(imageCode);

        // 处理手机号错误
        if (phoneFormatValid) {
            imageCodeView.showPhoneError((String) null);
        } else {
            if (isNotEmpty(phone)) {
                imageCodeView.showPhoneError(context2.getString(R.string.register_phone_tips));
                return false;
            } else {
                imageCodeView.showPhoneError((String) null);
            }
        }

        // 处理验证码错误
        imageCodeView.showCodeError(null);
        valid = allTrue(phoneFormatValid, codeFormatValid);

        return valid;
    }

    @Override
    protected void onTokenReceived(String token) {
        imageCodeView.navigateToResetPassword(token);
    }
}
