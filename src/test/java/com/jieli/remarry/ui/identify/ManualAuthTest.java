/*
 * Tests resending a refused manual check, from the my page through to a passed review. Before each
 * test the backend is started, camera and storage are granted, and the main screen's guide flag is
 * turned off. Photo picking is driven by the system property remarry.takephoto.image: pick()
 * points it at a generated 800 by 600 JPEG before tapping the dialog's album option, and tearDown
 * clears it. The main activity stays open for the whole test, so its my page is rechecked each
 * time an identity screen finishes. The outcome is checked in three places: screen texts, the
 * latest toast, and the backend record read back through ManualAuthService.
 */
package com.jieli.remarry.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.activity.PhotoRun;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.identify.entity.ManualAuthInfoEntity;
import com.jieli.remarry.ui.my.Accounts;
import com.jieli.remarry.ui.my.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The manual check: a refused check is shown on the my page; its button opens the manual check with
 * the refused photos, where an ID card photo and a photo holding it are picked, uploaded and sent.
 * The my page then shows the review under way, and once staff pass it the manual check says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualAuthTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        // Without these grants, picking a photo could stop on a permission request instead of
        // reaching the dialog.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the identity guide of the main screen was seen before
        UserDataPrefs.getInstance().setGuideAuth(false);
    }

    @After
    public void tearDown() {
        // Clears the photo path so a later test does not pick up this test's image.
        System.clearProperty("remarry.takephoto.image");
        AndroidHost.destroyStarted();
    }

    private static void pick(Activity auth, int button) throws Exception {
        // The path is set before the tap, so it is in place by the time the album option is
        // chosen.
        System.setProperty("remarry.takephoto.image", PhotoRun.jpeg(800, 600).getPath());
        auth.findViewById(button).performClick();
        // The latest dialog is the one just opened by the upload button. The looper then runs 300
        // ms so the picked photo is taken in.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album_view).performClick();
        AndroidHost.runFor(300);
    }

    private static String text(Activity activity, int id) {
        // Fails with a NullPointerException when the id is not in the activity's layout, and with
        // a ClassCastException when the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRefusedCheckIsSentAgainWithTwoPhotosAndTheMyPageFollowsTheReview() throws Exception {
        String phone = IdentityRun.account("老吴");
        // The check is submitted and refused on the backend first. The login then comes after the
        // refusal and before the main screen starts.
        Accounts.submitIdentityCheck();
        BackendServer.reviewIdentity(phone, false);
        Accounts.login(phone);
        final Activity main = AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        // Opens the my tab and lets its status load before the tip text is read.
        main.findViewById(R.id.tab_my_rb).performClick();
        AndroidHost.runFor(300);
        assertEquals("你的认证未通过审核", text(main, R.id.verify_status_tips_view));

        main.findViewById(R.id.verify_status_btn).performClick();
        // The status button leads to AuthenticationActivity, which is followed for up to 3000 ms.
        final Activity auth = AndroidHost.follow(AuthenticationActivity.class, 3000);
        // The mask becomes visible once the refused check is shown; both tip texts are read only
        // after that.
        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.findViewById(R.id.id_card_mask_view).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("审核未通过，请重新上传", text(auth, R.id.id_card_tips_tv));
        assertEquals("审核未通过，请重新上传", text(auth, R.id.id_card_hand_tips_tv));

        pick(auth, R.id.id_card_upload_btn);
        pick(auth, R.id.id_card_holder_upload_btn);
        // Once both photos are picked the mask is gone, and only then is the check sent.
        assertEquals(View.GONE, auth.findViewById(R.id.id_card_mask_view).getVisibility());
        auth.findViewById(R.id.commit_btn).performClick();
        // Sending finishes the identity screen; this waits up to 10 s for that.
        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auth.isFinishing();
            }
        }));
        assertEquals("照片已提交，请等待审核", Screens.latestToast());
        AndroidHost.runFor(300);
        assertEquals("认证资料已提交，正在审核", text(main, R.id.verify_status_tips_view));
        // Reads the sent record back from the backend; status 2 is asserted as the backend returns
        // it.
        ManualAuthInfoEntity sent = RetrofitClient.create2(AndroidHost.app(), ManualAuthService.class)
                .getManualAuthInfo().toBlocking().single().data;
        assertEquals(2, sent.status);
        // Each URL must not end with the name checked here, so the record points at the newly
        // uploaded files. The URL is also the failure message.
        assertTrue(sent.idCardPicUrl, !sent.idCardPicUrl.endsWith("/id.jpg"));
        assertTrue(sent.handIdCardPicUrl, !sent.handIdCardPicUrl.endsWith("/hand.jpg"));

        // After the review passes, the same button opens the check again; this time the screen
        // finishes by itself with a success toast.
        BackendServer.reviewIdentity(phone, true);
        main.findViewById(R.id.verify_status_btn).performClick();
        final Activity again = AndroidHost.follow(AuthenticationActivity.class, 3000);
        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        }));
        assertEquals("认证成功", Screens.latestToast());
        // The cached status is 3 after the screen's refresh, as read from the account.
        assertEquals(3, AccountManager.getInstance().getAccount().identify.status);
        AndroidHost.runFor(300);
        // After the pass, the my page hides the whole status layout.
        assertEquals(View.GONE, main.findViewById(R.id.verify_status_layout).getVisibility());
    }
}
