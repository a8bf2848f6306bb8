/*
 * Sets a fixed group of headers on every outgoing request, including the stored cookie string, the
 * APK channel and a slash-separated user-agent value. On each intercept the channel is fetched
 * through ApkChannel and the user-agent is rebuilt, then the headers are set on a copy of the
 * request before it is passed on.
 */
package com.jieli.remarry.network.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.jieli.remarry.network.channel.ApkChannel;
import com.jieli.remarry.network.channel.DeviceInfo;
import com.jieli.remarry.network.channel.StringUtils;

public class HeaderInterceptor implements Interceptor {

    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private String channelId;
    private String subChannelId = "0";
    private String userAgent;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Segments are joined with '/' in a fixed order: app prefix and version, OS release, model,
     * network state, channel and sub-channel, package, screen height then width, a random UUID,
     * device id, and a trailing "0". The UUID makes the value different on every request.
     */
    private String buildUserAgent() {

        StringBuffer ua = new StringBuffer();
        ua.append("matchapp/");
        ua.append("1.1.6/");
        String platformStr = "Android/" + android.os.Build.VERSION.RELEASE + "/";
        ua.append(platformStr);
        String deviceModel = android.os.Build.MODEL + "/";
        ua.append(deviceModel);
        String n_s = DeviceInfo.getNetworkState() + "/";
        ua.append(n_s);
        // channelId must already be set when this runs, which refreshHeaders ensures; otherwise
        // this segment reads "null".
        String cr = channelId + "/" + subChannelId + "/";
        ua.append(cr);
        String pkg = context.getPackageName() + "/";
        ua.append(pkg);
        String sc = getDisplayMetrics().heightPixels + "/";
        ua.append(sc);
        String sr = getDisplayMetrics().widthPixels + "/";
        ua.append(sr);
        String uuid = UUID.randomUUID() + "/";
        ua.append(uuid);
        String imeiNo = DeviceInfo.getImei(context) + "/";
        ua.append(imeiNo);
        String debugmod = "0";
        ua.append(debugmod);
        return ua.toString();
    }

    private void refreshHeaders() {
        channelId = ApkChannel.getChannel(context);
        userAgent = buildUserAgent();
    }

    public String getCookies() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cookie",
                Context.MODE_PRIVATE);

        String cookie = sharedPreferences.getString("cookie", "");


        if (StringUtils.isEmpty(cookie)) {
            return "";
        }
        return cookie;

    }

    public DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request request = original;
        String channelId;
        String userAgent;
        // Refreshing and copying into locals under the lock keeps a request from picking up a
        // channel or user-agent that another thread has only half updated.
        synchronized (this) {
            refreshHeaders();
            channelId = this.channelId;
            userAgent = this.userAgent;
        }

        // This is read on every request, so it sends cookies that CookieInterceptor saved from
        // earlier responses. An empty string is sent when none are stored.
        String cookies = getCookies();
        // header() replaces any earlier value with the same name, so of the two Cache-Control
        // calls the request carries "no-cache".
        request = request.newBuilder()

                .header("cookie", cookies)

                .header("Cache-Control", "max-age=640000")

                .header("Accept-Encoding", "gzip, deflate")

                .header("channelId", channelId)
                .header("Accept-Charset", "UTF-8,*;q=0.5")

                .header("Cache-Control", "no-cache")

                .header("subChannelId", subChannelId)
                .header("version", "1.1.6")
                .header("platform", "1")


                .header("ua", userAgent)
                .header("Host", "api.matchapp.example")
                .header("Connection", "Keep-Alive")
                .build();
        Response response = chain.proceed(request);

        return response;
    }
}
