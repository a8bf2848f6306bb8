/*
 * Base app directory: a jieli folder on external storage, computed once when the class loads.
 */
package com.jieli.remarry.config;

import android.os.Environment;

public class AppStorage {

    // default app path
    public static final String appDirectory = Environment.getExternalStorageDirectory().toString() + "/jieli";
}
