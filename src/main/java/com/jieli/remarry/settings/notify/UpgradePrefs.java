/*
 * Remembers whether a newer app version is available and where its APK was saved; they read false
 * and an empty path until set.
 */
package com.jieli.remarry.settings.notify;

import android.content.Context;
import android.content.SharedPreferences;

import com.jieli.remarry.RemarryApplication;

public class UpgradePrefs extends PreferenceStore {
    private static UpgradePrefs instance;

    private UpgradePrefs() {
    }

    public static UpgradePrefs getInstance() {
        if (instance == null) {
            instance = new UpgradePrefs();
        }
        return instance;
    }

    @Override
    public SharedPreferences getPreferences() {
        return RemarryApplication.getAppContext().getSharedPreferences("file_remarry_upgrade", Context.MODE_PRIVATE);
    }

    public void setHasNewVersion(boolean has) {
        saveBoolean("key_upgrade_has_new_version", has);
    }

    public boolean hasNewVersion() {
        return getBoolean("key_upgrade_has_new_version", false);
    }

    public void setApkPath(String apkPath) {
        saveString("key_upgrade_apk_path", apkPath);
    }

    public String getApkPath() {
        return getString("key_upgrade_apk_path", "");
    }
}
