/*
 * Stores the push notification quiet-hours settings: a do-not-disturb switch that is off by
 * default, and start and end hours that read 0 and 8 until set.
 */
package com.jieli.remarry.settings.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.jieli.remarry.RemarryApplication;

public class PushSettingsPrefs extends PreferenceStore {
    private static PushSettingsPrefs instance;

    private PushSettingsPrefs() {
    }

    public static PushSettingsPrefs getInstance() {
        if (instance == null) {
            instance = new PushSettingsPrefs();
        }
        return instance;
    }

    @Override
    public SharedPreferences getPreferences() {
        return RemarryApplication.getAppContext().getSharedPreferences("file_remarry_push_settings", Context.MODE_PRIVATE);
    }

    public void setQuietHours(int start, int end) {
        // Two separate commits, so the start and end hours are written one after the other; values
        // are stored as given, with no range check.
        saveInt("key_push_settings_start_hour", start);
        saveInt("key_push_settings_end_hour", end);
    }

    public void setNoDisturbEnabled(boolean enabled) {
        saveBoolean("key_push_settings_no_disturb_enabled", enabled);
    }

    public boolean isNoDisturbEnabled() {
        return getBoolean("key_push_settings_no_disturb_enabled", false);
    }

    public int getStartHour() {
        return getInt("key_push_settings_start_hour", 0);
    }

    public int getEndHour() {
        return getInt("key_push_settings_end_hour", 8);
    }
}
