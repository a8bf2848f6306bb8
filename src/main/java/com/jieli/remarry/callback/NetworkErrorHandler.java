/*
 * Supplies default failure handling for response callbacks: server messages and transport errors
 * become short toasts, and a session-expired response with code -00003 either opens the
 * other-device-login dialog on the top activity or falls back to a toast. Subclasses inherit these
 * defaults and may override them.
 */
package com.jieli.remarry.callback;

import android.text.TextUtils;
import android.widget.Toast;

import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.dialog.OtherDeviceLoginDialog;
import com.jieli.remarry.network.retrofit.ResponseCallback;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 网络错误处理器
 */
public abstract class NetworkErrorHandler<T> extends ResponseCallback<T> {

    /**
     * Shows the server's message as a toast; an empty or null message shows nothing, and errorCode
     * is not used.
     */
    @Override
    public void onFailure(String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(RemarryApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Every throwable, whatever its type, is logged and shown as the same network_error_tip toast;
     * the toast is skipped only when the application context is null.
     */
    @Override
    public void onError(Throwable e) {
        // 我们主要捕获连接异常和超时异常
        if (e instanceof UnknownHostException || e instanceof SocketException || e instanceof HttpException) {
            e.printStackTrace();
            if (RemarryApplication.getAppContext() != null) {
                ToastUtil.showToast(RemarryApplication.getAppContext(), R.string.network_error_tip, Toast.LENGTH_SHORT);
            }
        } else if (e instanceof SocketTimeoutException) {
            e.printStackTrace();
            if (RemarryApplication.getAppContext() != null) {
                ToastUtil.showToast(RemarryApplication.getAppContext(), R.string.network_error_tip, Toast.LENGTH_SHORT);
            }
        } else {
            e.printStackTrace();
            if (RemarryApplication.getAppContext() != null) {
                ToastUtil.showToast(RemarryApplication.getAppContext(), R.string.network_error_tip, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Codes other than -00003 are ignored. With no top activity, or when the top activity is the
     * login screen, a toast with the message is shown instead of the dialog, which needs an
     * activity to attach to.
     */
    @Override
    public void onSessionExpired(String errorCode, String errorMsg) {
        // 被服务器强制下线
        if (errorCode.equals("-00003")) {
            BaseActivity activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null || activity instanceof LoginActivity) {
                if (RemarryApplication.getAppContext() != null && !TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showToast(RemarryApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT);
                }
            } else {
                OtherDeviceLoginDialog.showOnce(activity);
            }
        }
    }
}
