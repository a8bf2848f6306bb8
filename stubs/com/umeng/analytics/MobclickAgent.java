// Stand-in for the Umeng analytics SDK: the channel set at launch (SplashActivity) and the
// activity resume/pause hooks (BaseActivity). Plain stand-in: it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void init(String channel) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
