/*
 * Sends a report about a piece of content to the server and tells a callback how it went. The
 * constructor builds the Retrofit service once and keeps it for later calls. submitReport hands
 * the request to RequestExecutor with a handler that has three outcomes. A server success calls
 * onReportSuccess. A server failure passes on the server's message. A thrown error passes on a
 * generic network-error string.
 */
package com.jieli.remarry.ui.settings.presenter;

import android.content.Context;

import com.jieli.remarry.R;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.BadInfoReportService;
import com.jieli.remarry.ui.settings.callback.PasswordModifyCallback;

public class BadInfoReportPresenter {

    private BadInfoReportService service;
    private Context context;
    private PasswordModifyCallback callback;

    public BadInfoReportPresenter(Context context, PasswordModifyCallback callback) {
        this.context = context;
        this.callback = callback;
        service = RetrofitClient.create(context, BadInfoReportService.class);
    }

    /**
     * 举报内容
     */
    public void submitReport(int contentType, int contentId, String reportType, String other, String description) {
        // contentType and contentId identify what is reported, and reportType, other and
        // description are sent unchanged; no checks are done here.
        RequestExecutor.execute(service.report(contentType, contentId, reportType, other, description),
                new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {
                callback.onReportSuccess();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                callback.onReportFailed(msg);
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors drop the Throwable and show the same localized text whatever
                // the cause.
                callback.onReportFailed(context.getString(R.string.network_error_tip));
            }
        }));
    }
}
