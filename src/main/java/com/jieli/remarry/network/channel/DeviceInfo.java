package com.jieli.remarry.network.channel;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.util.NetworkUtil;

/**
 * Device facts sent in the user agent and the view logs.
 */
public class DeviceInfo {

    /**
     * The device model, for example "Pixel 6".
     */
    public static String get() {
        return Build.MODEL;
    }

    /**
     * The current connection as the user agent names it: "wifi", "2g", "mobile", or "none"
     * without a connection or before the application has started.
     */
    public static String getNetworkState() {
        Context context = RemarryApplication.getAppContext();
        if (context == null) {
            return "none";
        }
        switch (NetworkUtil.getNetworkType(context)) {
            case NetworkUtil.TYPE_WIFI:
                return "wifi";
            case NetworkUtil.TYPE_2G:
                return "2g";
            case NetworkUtil.TYPE_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * The IMEI where the phone-state permission lets it be read, else the Android id, else "".
     */
    public static String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
