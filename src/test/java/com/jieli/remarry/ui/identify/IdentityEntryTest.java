/*
 * Tests how identity checking is entered, under Robolectric, against a backend started before each
 * test; every activity a test started is destroyed after it. Each test makes its own logged-in
 * account through IdentityRun. It then either seeds the account's cached AuthStatusEntity with
 * cache() and opens AuthenticationActivity directly, or starts MainActivity and follows the
 * activity it starts. The first-page test runs three cache-then-open rounds on one account, and
 * each round overwrites the status the previous round set. The purchase test posts the FlagMessage
 * itself, after IdentityRun.buyChecks has marked the order paid on the backend.
 */
package com.jieli.remarry.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.event.FlagMessage;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The entry to identity checking: the main screen opens it once by itself, its first page follows
 * the account's cached status, and the price page leads on to the video check once paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityEntryTest {

    @Before
    public void setUp() {
        // Every helper call in the tests goes through the backend started here, from registering
        // an account to buying checks.
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        // Destroys the activities the test started, so no screen from this test is left running
        // into the next.
        AndroidHost.destroyStarted();
    }

    private static Activity open() {
        // The intent carries no extras, so the first page depends on the cached status and prefs
        // the test set before calling.
        return AndroidHost.start(new Intent(AndroidHost.app(), AuthenticationActivity.class));
    }

    private static void cache(int status, int count, boolean bought) {
        // Replaces the logged-in account's cached status in place, with no network call. For
        // example, cache(STATUS_UNAUTH, 2, true) describes an unverified account that bought
        // checks and has two left. A logged-in account is required, because getAccount() is
        // dereferenced.
        AuthStatusEntity identify = new AuthStatusEntity();
        identify.status = status;
        identify.remindFaceDetectCount = count;
        identify.isFaceDetectBought = bought;
        AccountManager.getInstance().getAccount().identify = identify;
    }

    @Test
    public void theMainScreenOpensTheIdentityCheckOnlyTheFirstTime() {
        String phone = IdentityRun.account("老孙");
        // The extra profile is filled before the second login, and the main screen starts only
        // after that login.
        Accounts.fillExtraProfile();
        Accounts.login(phone);
        AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        // after the upgrade check, an unverified account with its profile filled is guided here
        AndroidHost.runFor(500);
        Screens.idleFor(600);
        // Waits up to 3000 ms for the main screen to start AuthenticationActivity, and returns
        // that activity.
        Activity auth = AndroidHost.follow(AuthenticationActivity.class, 3000);

        // The default of false means a start without this extra fails here.
        assertTrue(auth.getIntent().getBooleanExtra("oldUserFirstAuth", false));
        assertNotNull(IdentityRun.fragment(auth, IdentifyAuthFragment.class));
        assertTrue(AndroidHost.visibleTexts(auth).contains("请填写你的真实身份信息"));
        // The guide flag is already false after this first opening; the second start below relies
        // on it.
        assertFalse(UserDataPrefs.getInstance().isGuideAuth());

        // Second start with the same account and the same waits; it must not lead to identity
        // checking again.
        AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        AndroidHost.runFor(500);
        Screens.idleFor(600);
        Intent next;
        // Drains every activity start queued on the application and checks that none is
        // AuthenticationActivity; an empty queue also passes.
        while ((next = shadowOf(AndroidHost.app()).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(next.getComponent()).contains(AuthenticationActivity.class.getName()));
        }
    }

    @Test
    public void theFirstPageFollowsTheCachedStatus() {
        IdentityRun.account("老钱");
        // With the guide flag off, the three rounds below reuse this one account, and only the
        // cached status changes between them.
        UserDataPrefs.getInstance().setGuideAuth(false);

        cache(AuthStatusEntity.STATUS_MANUAL_AUTH_FAILED, 0, false);
        // A failed manual check opens on the manual page, here with no checks left and none
        // bought.
        assertNotNull(IdentityRun.fragment(open(), ManualAuthFragment.class));

        // checks left: the details page asks at once for what the video check needs
        cache(AuthStatusEntity.STATUS_UNAUTH, 2, true);
        Activity withChecks = open();
        assertNotNull(IdentityRun.fragment(withChecks, IdentifyAuthFragment.class));
        // This test grants no permission, so the camera request stays pending and only the request
        // itself is checked.
        assertEquals(Manifest.permission.CAMERA, shadowOf(withChecks).getLastRequestedPermission().requestedPermissions[0]);

        // bought checks all used: the details lead straight to the manual check, with them
        cache(AuthStatusEntity.STATUS_UNAUTH, 0, true);
        Activity usedUp = open();
        // Bought but with a count of 0, the page asks for no permission when it opens.
        assertNull(shadowOf(usedUp).getLastRequestedPermission());
        IdentityRun.enterDetails(usedUp, IdentityRun.NAME, IdentityRun.ID_CARD);
        // Lets the page switch after the button tap.
        AndroidHost.runFor(100);
        ManualAuthFragment manual = IdentityRun.fragment(usedUp, ManualAuthFragment.class);
        // The manual page receives the entered details as its name and id_card arguments.
        assertEquals(IdentityRun.NAME, manual.getArguments().getString("name"));
        assertEquals(IdentityRun.ID_CARD, manual.getArguments().getString("id_card"));
    }

    @Test
    public void oncePaidThePricePageOpensTheVideoCheckWithTheIdDetails() {
        String phone = IdentityRun.account("老郑");
        // The camera, audio and storage grants keep the video check from stopping on a permission
        // request.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the video check's guide was seen before
        UserDataPrefs.getInstance().setFirstTipAuth(false);
        final Activity auth = open();
        IdentityRun.enterDetails(auth, IdentityRun.NAME, IdentityRun.ID_CARD);
        // Waits up to 10 s for the price text to show on the identity screen, meaning the details
        // led to the price page.
        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AndroidHost.visibleTexts(auth).contains("6.00元");
            }
        }));

        // paid at the provider; the pay dialog then tells the screens
        IdentityRun.buyChecks(phone);
        // The true flag is the message the screens act on after a payment. It is posted only after
        // the backend order is marked paid.
        EventBus.getDefault().post(new FlagMessage(true));
        Screens.idleFor(1000);
        Activity video = AndroidHost.follow(VideoAuthActivity.class, 5000);

        assertEquals(IdentityRun.NAME, video.getIntent().getStringExtra("name"));
        assertEquals(IdentityRun.ID_CARD, video.getIntent().getStringExtra("id_card"));
        // buyChecks gives three face checks, and none has been used yet, so the cached count stays
        // at 3.
        assertEquals(3, AccountManager.getInstance().getAccount().identify.remindFaceDetectCount);
    }
}
