/*
 * Loads and saves the user's push do-not-disturb settings. loadSettings fetches the server
 * settings and keeps only the hour part of the start and end times as quiet hours. It stores them
 * with the enabled flag in PushSettingsPrefs and then broadcasts an intent so listeners can
 * reload. save sends the given values and ignores the response. Each call builds its own Retrofit
 * service, and no callback reaches the caller either way.
 */
package com.jieli.remarry.ui.settings.presenter;

import android.content.Context;
import android.content.Intent;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ReportService;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.jieli.remarry.ui.settings.entity.PushEntity;

public class PushSettingsPresenter {

    private Context context;

    public PushSettingsPresenter(Context context) {
        this.context = context;
    }

    /**
     * 加载push消息
     */
    public void loadSettings() {
        final ReportService service = RetrofitClient.create(context, ReportService.class);
        RequestExecutor.execute(service.getPushInfo(),
                new ResponseSubscriber<ZAResponse<PushEntity>>(new NetworkErrorHandler<ZAResponse<PushEntity>>() {
            @Override
            public void onSuccess(ZAResponse<PushEntity> response) {
                // Only the response is null-checked. A null data or time field, or a time that is
                // not a number, throws inside the try and is swallowed, leaving the stored prefs
                // unchanged and sending no broadcast.
                if (response != null) {
                    try {
                        // Keeps only the hour before the first colon, so "22:00" becomes 22 and
                        // "07:30" becomes 7; the minutes are dropped.
                        final int start = Integer.valueOf(response.data.startTime.split(":")[0]);
                        final int end = Integer.valueOf(response.data.endTime.split(":")[0]);
                        PushSettingsPrefs.getInstance().setQuietHours(start, end);
                        // Do-not-disturb is on only when status is exactly 1; any other value
                        // turns it off.
                        PushSettingsPrefs.getInstance().setNoDisturbEnabled(response.data.status == 1);
                        // Sent only after both prefs writes, so receivers read the new values.
                        context.sendBroadcast(new Intent("broadcast_push_settings_updated"));
                    } catch (Exception e) {
                    }
                }
            }
        }));
    }

    /**
     * data, token and ignoreType are passed straight to the service, and the empty onSuccess means
     * nothing happens locally after saving.
     */
    public void save(String data, String token, int ignoreType) {
        final ReportService service = RetrofitClient.create(context, ReportService.class);
        RequestExecutor.execute(service.maskPush(data, token, ignoreType),
                new ResponseSubscriber<ZAResponse<Void>>(new NetworkErrorHandler<ZAResponse<Void>>() {
            @Override
            public void onSuccess(ZAResponse<Void> response) {

            }
        }));
    }
}
