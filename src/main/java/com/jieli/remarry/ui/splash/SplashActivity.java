/*
 * Shows a full-screen splash and, two seconds later on the main thread, decides where to go. A
 * first launch clears the first-open flag and goes to the entrance screen. A later launch with a
 * stored login and auto-login on hands the saved phone and password to the presenter, whose result
 * comes back as bindViews, which opens the main screen, or as goToEntrance. Every route to the
 * entrance turns auto-login off, so it stays off until something else sets it. The timer
 * subscription is dropped in onDestroy.
 */
package com.jieli.remarry.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.network.channel.ApkChannel;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UpgradePrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.EntranceActivity;
import com.jieli.remarry.ui.splash.presenter.SplashPresenter;
import com.jieli.remarry.ui.splash.view.SplashView;
import com.jieli.remarry.util.LogReporter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements SplashView {

    /**
     * Created in initData; it must be set before the timer fires, since login goes through it.
     */
    private SplashPresenter presenter;
    private ImageView logoView;
    /**
     * Kept so onDestroy can cancel the pending two-second timer.
     */
    private Subscription splashSubscription;

    public void login(String phone, String password) {
        presenter.login(phone, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_layout);
        // The install channel is passed to the analytics init and logged.
        String channel = ApkChannel.getChannel(this);
        com.umeng.analytics.MobclickAgent.init(channel);
        Log.i("SplashActivity", "icg-channel : " + channel);
        // Deletes the file at the stored upgrade package path on each launch.
        FileUtils.deleteFile(UpgradePrefs.getInstance().getApkPath());
        // 延迟2秒后在主线程决定跳转
        splashSubscription = Observable.timer(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // A first launch wins over any stored login; the flag is cleared before
                        // leaving, so this branch runs only once.
                        if (CommonPrefs.getInstance().isFirstOpenApp()) {
                            LogReporter.sendViewLog(SplashActivity.this, 1075);
                            CommonPrefs.getInstance().setFirstOpenApp(false);
                            goToEntrance2();
                        } else {
                            // Both flags must hold; otherwise the entrance is shown and auto-login
                            // is cleared.
                            if (UserDataPrefs.getInstance().isLoggedIn() && UserDataPrefs.getInstance().isAutoLogin()) {
                                String phoneNum = UserDataPrefs.getInstance().getPhoneNum();
                                String password = UserDataPrefs.getInstance().getPassword();
                                login(phoneNum, password);
                            } else {
                                goToEntrance2();
                            }
                        }
                    }
                });
    }


    private void goToMain2() {
        startActivityWithAnim(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the timer callback from navigating after the activity is gone.
        if (splashSubscription != null) {
            splashSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Turns auto-login off, opens the entrance with a fade, and finishes this screen without its
     * own animation.
     */
    private void goToEntrance2() {
        /*关闭自动登录*/
        UserDataPrefs.getInstance().setAutoLogin(false);
        /*界面跳转*/
        startActivityWithAnim(new Intent(this, EntranceActivity.class), R.anim.fade_in, R.anim.fade_out);
        finishWithoutAnim();
    }
    @Override
    public void initData() {
        presenter = new SplashPresenter(this, this);

    }

    @Override
    public void initListeners() {
        logoView = (ImageView) findView(R.id.iv_logo);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initOthers() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Login success from the presenter lands here and opens the main screen.
     */
    @Override
    public void bindViews() {
        goToMain2();
    }

    @Override
    public void goToEntrance() {
        goToEntrance2();
    }

    /**
     * 是否隐藏头部
     */
    @Override
    public boolean shouldHideHeader() {
        return true;
    }
}
