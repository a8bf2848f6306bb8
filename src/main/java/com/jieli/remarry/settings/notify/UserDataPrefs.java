/*
 * Singleton over the user data preferences file that holds the login phone number and password,
 * the auto-login switch and two authentication guide flags. isLoggedIn works out login state from
 * the stored credentials alone.
 */
package com.jieli.remarry.settings.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jieli.remarry.RemarryApplication;

public class UserDataPrefs extends PreferenceStore {
    private static UserDataPrefs instance;

    private UserDataPrefs() {
    }

    public static UserDataPrefs getInstance() {
        if (instance == null) {
            instance = new UserDataPrefs();
        }
        return instance;
    }

    @Override
    public SharedPreferences getPreferences() {
        return RemarryApplication.getAppContext().getSharedPreferences("file_remarry_user_data_file", Context.MODE_PRIVATE);
    }

    public void saveAccount(String phoneNum, String password) {
        // Written as two separate commits; the getters below read each key back on its own.
        saveString("key_account_phone_num", phoneNum);
        saveString("key_account_password", password);
    }

    public boolean isLoggedIn() {
        // Both values must be non-empty: a saved phone number with an empty password gives false.
        return !TextUtils.isEmpty(getPhoneNum()) && !TextUtils.isEmpty(getPassword());
    }

    public void setAutoLogin(boolean autoLogin) {
        saveBoolean("key_account_is_auto_login", autoLogin);
    }

    public boolean isAutoLogin() {
        // Off until setAutoLogin(true) has been stored.
        return getBoolean("key_account_is_auto_login", false);
    }

    public String getPhoneNum() {
        return getString("key_account_phone_num", "");
    }

    public String getPassword() {
        return getString("key_account_password", "");
    }

    public void setGuideAuth(boolean flag) {
        saveBoolean("KEY_IS_GUIDE_AUTH", flag);
    }

    public boolean isGuideAuth() {
        // Both guide flags read true until set to false.
        return getBoolean("KEY_IS_GUIDE_AUTH", true);
    }

    public void setFirstTipAuth(boolean flag) {
        saveBoolean("KEY_FIRST_TIP_AUTH", flag);
    }

    public boolean isFirstTipAuth() {
        return getBoolean("KEY_FIRST_TIP_AUTH", true);
    }
}
