/*
 * Base for the preference singletons: a subclass names its SharedPreferences file in
 * getPreferences and gets typed save and read helpers. Each save opens a new editor, writes one
 * key and commits synchronously, returning whether the write succeeded. Each read returns the
 * given default when the key is absent.
 */
package com.jieli.remarry.settings.notify;

import android.content.SharedPreferences;

abstract public class PreferenceStore {

    abstract public SharedPreferences getPreferences();

    public boolean saveInt(String key, int value) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        // commit writes before returning, unlike apply.
        return ed.commit();
    }

    public boolean saveString(String key, String value) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        return ed.commit();
    }

    public boolean saveBoolean(String key, boolean value) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        return ed.commit();
    }

    public int getInt(String key, int def) {
        SharedPreferences prefs = getPreferences();
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        SharedPreferences prefs = getPreferences();
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }
}
