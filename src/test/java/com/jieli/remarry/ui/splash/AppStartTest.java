/*
 * Drives the real launch path under Robolectric against a backend started fresh for each test, and
 * checks where the splash leads from the stored preferences. One test starts from a first launch,
 * then checks that a splash torn down early never navigates. The other seeds a registered account,
 * its saved phone and password and the auto-login flag, and expects the main screen with a
 * logged-in account.
 */
package com.jieli.remarry.ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.EntranceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job: the launcher opens the splash, which after its timer goes to the entrance on a
 * first launch, or logs in with the stored credentials and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @Test
    public void firstLaunchShowsSplashThenEntranceAndClearsFirstOpen() {
        Activity splash = AndroidHost.launch();
        assertTrue(splash instanceof SplashActivity);
        // The first-open flag is still set while the splash shows; by the time the entrance is
        // reached it has been cleared.
        assertTrue(CommonPrefs.getInstance().isFirstOpenApp());

        Activity entrance = AndroidHost.follow(EntranceActivity.class, 8000);

        assertTrue(AndroidHost.visibleTexts(entrance).contains("登录"));
        assertFalse(CommonPrefs.getInstance().isFirstOpenApp());

        // a splash left within its two seconds opens nothing
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // 3000 ms outlasts the splash timer, so a navigation still pending from the destroyed
        // splash would show up here as a started activity.
        AndroidHost.runFor(3000);
        assertNull(shadowOf(AndroidHost.app()).getNextStartedActivity());
    }

    @Test
    public void launchWithStoredCredentialsLogsInAndOpensMain() {
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, "secret12", 1, "老张");
        // With the first-open flag cleared, the splash does not go to the entrance; the saved
        // credentials plus auto-login make it log in instead.
        CommonPrefs.getInstance().setFirstOpenApp(false);
        UserDataPrefs.getInstance().saveAccount(phone, "secret12");
        UserDataPrefs.getInstance().setAutoLogin(true);

        AndroidHost.launch();
        AndroidHost.follow(MainActivity.class, 10000);

        // A positive uid shows that the login filled in the account, not only that the screen
        // changed.
        assertTrue(AccountManager.getInstance().getAccount().uid > 0);
    }
}
