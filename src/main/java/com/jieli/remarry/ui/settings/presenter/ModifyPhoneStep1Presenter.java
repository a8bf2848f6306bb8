/*
 * Runs the first step of changing the phone number: fetching an image captcha and checking what
 * the user typed against it. loadCode fetches the image with a blocking OkHttp call on a new
 * thread. It decodes the bytes into a Bitmap and posts the result to the main thread through a
 * Handler, so callbacks always reach the view on the UI thread. checkImgCode goes through
 * RequestExecutor. On success it hands the view a token entity for the next step. On failure it
 * passes on the server message or a generic network-error text.
 */
package com.jieli.remarry.ui.settings.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.PhoneService;
import com.jieli.remarry.ui.settings.callback.PhoneModifyView;
import com.jieli.remarry.ui.settings.entity.ModifyPhoneTokenEntity;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ModifyPhoneStep1Presenter {
    private PhoneService service;
    private Context context;
    private PhoneModifyView callback;
    /**
     * Bound to the main looper so the worker thread in loadCode can deliver callbacks on the UI
     * thread.
     */
    private Handler mainHandler;

    public ModifyPhoneStep1Presenter(Context context, PhoneModifyView callback) {
        this.context = context;
        this.callback = callback;
        service = RetrofitClient.create(this.context, PhoneService.class);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 加载图片验证码
     */
    public void loadCode( ) {
        // A new plain thread is started on each call, because execute() blocks and must not run on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                String img = RetrofitClient.getInstance(context).getBaseUrl() + "/codeImg/getCodeImg.do";
                String imgUrl;
                // avoid a double slash between base url and path
                if (RetrofitClient.getInstance(context).getBaseUrl().endsWith("/")
                        && "/codeImg/getCodeImg.do".startsWith("/")) {
                    imgUrl = RetrofitClient.getInstance(context).getBaseUrl()
                            + "/codeImg/getCodeImg.do".substring(1);
                } else {
                    imgUrl = img;
                }
                // Uses the same OkHttpClient instance that RetrofitClient holds, not a new client.
                final OkHttpClient client = RetrofitClient.getInstance(context).getOkHttpClient();
                final Request request = new Request.Builder()
                        .url(imgUrl).build();
                try {
                    is = client.newCall(request).execute().body().byteStream();
                    // BitmapFactory returns null when the bytes are not a decodable image, which
                    // is handled as a load failure below.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                callback.onImageCodeLoaded(bitmap);
                            }else {
                                callback.onImageCodeLoadFailed();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageCodeLoadFailed();
                        }
                    });
                } finally {
                    // Closes the stream whether decoding worked or failed; a failure to close is
                    // only printed.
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

    /**
     * 校验图片验证码
     */
    public void checkImgCode(String phoneNum, String imgCode) {
        RequestExecutor.execute(service.modifyPhoneCheckImgCode(phoneNum, imgCode),
                new ResponseSubscriber<ZAResponse<ModifyPhoneTokenEntity>>(new NetworkErrorHandler<ZAResponse<ModifyPhoneTokenEntity>>() {
            @Override
            public void onSuccess(ZAResponse<ModifyPhoneTokenEntity> response) {
                // A success with no data sends no callback at all, so the view gets neither a
                // result nor an error.
                if (response.data != null) {
                    callback.onImageCodeChecked(response.data);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                callback.onCheckImageCodeFailed(msg);
            }

            @Override
            public void onError(Throwable e) {
                callback.onCheckImageCodeFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
