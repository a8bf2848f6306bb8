/*
 * Sends fire-and-forget reports: page-view logs carrying user, channel, device and app-version
 * data, and IM error reports. Each method builds a service through RetrofitClient.create2 and
 * passes the call to RequestExecutor. The subscriber's success, failure and error callbacks are
 * empty, so outcomes are ignored and callers get no feedback.
 */
package com.jieli.remarry.util;

import android.content.Context;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.VersionUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.channel.ApkChannel;
import com.jieli.remarry.network.channel.DeviceInfo;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ReportService;
import com.jieli.remarry.retrofit.services.ViewLogService;

/**
 * cdn日志上报
 */

public class LogReporter {

    /**
     * 上传页面日志
     */
    public static void sendViewLog(Context context, int type) {
        // Subtype 0 is sent when the caller has none.
        sendViewLogWithType(context, type, 0);
    }

    /**
     * 上传带子类型的页面日志
     */
    public static void sendViewLogWithType(Context context, int type, int subType) {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // Without a logged-in account the log is still sent, with uid 0.
        int uid = 0;
        if (account != null) {
            uid = account.uid;
        }
        ViewLogService client = RetrofitClient.create2(context, ViewLogService.class);
        // The target URL comes from the system property remarry.log.url when it is set, otherwise
        // from a built-in default. The numeric arguments are the same on every call.
        RequestExecutor.execute(client.viewLog(System.getProperty("remarry.log.url", "http://cdnlog.example/log/"),
                1997, uid, 7, ApkChannel.getChannel(context), type, subType,
                DeviceInfo.get(), VersionUtil.getVersion(context)),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> voidZAResponse) {

            }

            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        }));
    }

    /**
     * 上报im错误日志
     */
    public static void reportImError(Context context, String param) {
        ReportService client = RetrofitClient.create2(context, ReportService.class);
        // The parameter string is passed unchanged to reportIMError.
        RequestExecutor.execute(client.reportIMError(param),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> voidZAResponse) {

            }

            @Override
            public void onFailure(String code, String message) {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        }));
    }
}
