/*
 * Checks the ID details page of AuthenticationActivity against the local backend. Bad names and ID
 * numbers each get their toast and never reach the price page. A 15-digit ID number is accepted,
 * and an account without checks then sees the price. An account with checks, the guide already
 * seen and the needed permissions goes straight to VideoAuthActivity with the entered details.
 */
package com.jieli.remarry.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.my.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The ID details page: the name and ID number are checked on the tap, with the page's own message
 * for each mistake; accepted details go on by the account's fresh status (price page without
 * checks, the video check at once when the guide was seen).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityDetailsTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    private static Activity open() {
        return AndroidHost.start(new Intent(AndroidHost.app(), AuthenticationActivity.class));
    }

    @Test
    public void mistakesInNameOrIdNumberGetThePagesMessageAndGoNowhere() {
        IdentityRun.account("老冯");
        Activity auth = open();
        ((EditText) auth.findViewById(R.id.et_name)).setText(IdentityRun.NAME);
        // With a name but no ID number, the button stays disabled.
        assertFalse(auth.findViewById(R.id.btn_auth).isEnabled());

        // A one-character name is refused as incorrect.
        IdentityRun.enterDetails(auth, "张", IdentityRun.ID_CARD);
        assertEquals("请输入正确的姓名", Screens.latestToast());
        // A name in Latin letters is refused as not Chinese.
        IdentityRun.enterDetails(auth, "Zhang San", IdentityRun.ID_CARD);
        assertEquals("姓名只能是中文", Screens.latestToast());
        // one digit short of the 17 before the check character
        IdentityRun.enterDetails(auth, IdentityRun.NAME, "1101051949123100X");
        assertEquals("请输入正确的身份证号码", Screens.latestToast());
        // Sixteen digits with no check character is refused too.
        IdentityRun.enterDetails(auth, IdentityRun.NAME, "1101051949123100");
        assertEquals("请输入正确的身份证号码", Screens.latestToast());

        AndroidHost.runFor(300);
        // No AuthFragment means no invalid entry moved on to the price page.
        assertNull(IdentityRun.fragment(auth, AuthFragment.class));
    }

    @Test
    public void anOldFifteenDigitIdNumberIsTakenAndAnUnpaidAccountSeesThePrice() {
        IdentityRun.account("老褚");
        final Activity auth = open();
        // A 15-digit number and a name with a middle dot are both accepted.
        IdentityRun.enterDetails(auth, "买买提·艾力", "110105491231002");

        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AndroidHost.visibleTexts(auth).contains("6.00元");
            }
        }));
        // no loading dialog is left over the price
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown on the way must be closed once the price is visible.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void withChecksAndTheGuideSeenTheVideoCheckOpensAtOnce() {
        String phone = IdentityRun.account("老卫");
        // Buying checks gives the account attempts, and clearing the first-tip flag marks the
        // guide as seen.
        IdentityRun.buyChecks(phone);
        UserDataPrefs.getInstance().setFirstTipAuth(false);
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permissions are granted beforehand so no prompt stops the step; a lowercase check
        // character is accepted.
        IdentityRun.enterDetails(open(), IdentityRun.NAME, "11010519491231002x");

        Activity video = AndroidHost.follow(VideoAuthActivity.class, 5000);
        assertEquals(IdentityRun.NAME, video.getIntent().getStringExtra("name"));
        // The ID number reaches the video screen exactly as typed, lowercase x included.
        assertEquals("11010519491231002x", video.getIntent().getStringExtra("id_card"));
    }
}
