package com.jieli.remarry.data.local;

import com.jieli.remarry.settings.notify.CommonPrefs;

/**
 * Counts that several screens show. The visitor count is kept in CommonPrefs, where MainActivity
 * reads it for the message tab badge.
 */
public class AppCache {
    private static AppCache instance;

    private AppCache() {
    }

    public static synchronized AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    public void setVisitorCount(int count) {
        CommonPrefs.getInstance().setVisitorCount(count);
    }
}
