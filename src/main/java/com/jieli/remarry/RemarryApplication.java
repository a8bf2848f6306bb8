/*
 * Holds process-wide state: a static application instance and context, the screen size measured
 * once at start, and a check on whether the current account still needs profile work. onCreate
 * sets the statics first, then starts GrowingIO with the install channel and initialises
 * ImManager. Until it runs, the static getters return null.
 */
package com.jieli.remarry;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.network.channel.ApkChannel;

public class RemarryApplication extends Application {

    /**
     * Both are set in onCreate and stay null before it runs.
     */
    private static Context appContext;
    private static RemarryApplication instance;

    public static Context getAppContext() {
        return appContext;
    }

    public static RemarryApplication getInstance() {
        return instance;
    }

    private int screenWidth;//手机屏幕宽度
    private int screenHeight;//手机屏幕高度

    /**
     * Measured only once, in onCreate, so the values keep the orientation the process started in.
     */
    private void initScreenSize() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕的宽度
        screenWidth = wm.getDefaultDisplay().getWidth();
        //获取屏幕的高度
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    // 是否需要完善资料或认证
    public boolean needsProfileCompletion() {
        ZAAccount account = AccountManager.getInstance().getAccount();

        if (account == null) {
            return false;
        }

        // True when profile info must be filled in, when the identification status is 0, or when
        // the status is -3 for a non-VIP. For example, a VIP with status -3 and no fill flag gets
        // false.
        if (account.needFillUserInfo || (account.identify != null &&
                (account.identify.status == 0 || (!account.isVip &&
                        account.identify.status == -3)))) {
            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        initScreenSize();

        String channel = ApkChannel.getChannel(this);
        // Tracks every fragment page and tags the data with the channel read above.
        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                // 开启fragment页面跟踪
                .trackAllFragments()
                // 设置channel
                .setChannel(channel)
                );
        ImManager.init(this);
    }
}
