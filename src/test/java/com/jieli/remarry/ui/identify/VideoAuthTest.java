/*
 * Tests the video check end to end, with the RecordingCamera shadow replacing MediaRecorder so
 * that stopping a recording leaves a file to upload. Each test registers on the default EventBus
 * to count AccountChangedEvent posts in accountChanges, and unregisters in tearDown.
 * openWithDetails makes an account, buys three checks, stores the account's identity on the
 * backend, enters the details and passes the guide. IdentityRun.recordAndUpload then drives one
 * record-and-upload round and returns the video activity. The failure test enters an ID number
 * unlike the stored one and repeats rounds until no checks remain, on a Wi-Fi network set in the
 * connectivity shadow.
 */
package com.jieli.remarry.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.event.AccountChangedEvent;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.ui.identify.service.VideoUploadIntentService;
import com.jieli.remarry.ui.my.Screens;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The video check: from the ID details page (after the guide) the video screen fetches the digits
 * to read, records, and sends the video with the ID number to the face-ID service; the backend then
 * takes the result. A pass closes the identity screens; a failure comes back to the ID details page
 * (retry page, or the manual check once no checks are left) and, on Wi-Fi, its video is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdentityRun.RecordingCamera.class)
public class VideoAuthTest {

    /**
     * Starts at 0 in each test, since JUnit makes a new instance per test method.
     */
    private int accountChanges;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers this instance so onAccountChanged counts the account events the screens post
        // during the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregisters before the activities are destroyed, so the next test's new instance is the
        // only one counting.
        EventBus.getDefault().unregister(this);
        AndroidHost.destroyStarted();
    }

    @Subscribe
    public void onAccountChanged(AccountChangedEvent event) {
        accountChanges++;
    }

    /** Opens identity checking for a new account with bought checks and enters the ID details. */
    private static Activity openWithDetails(String idCard) {
        String phone = IdentityRun.account("老周");
        IdentityRun.buyChecks(phone);
        // The backend holds NAME and ID_CARD for this phone. The number entered next either
        // matches it or, in the failure test, does not.
        BackendServer.setIdentity(phone, IdentityRun.NAME, IdentityRun.ID_CARD);
        final Activity auth = AndroidHost.start(new Intent(AndroidHost.app(), AuthenticationActivity.class));
        IdentityRun.enterDetails(auth, IdentityRun.NAME, idCard);
        // Entering the details with bought checks leads to the guide page. This waits for it, and
        // its button then opens the video check.
        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IdentityRun.fragment(auth, AuthGuideFragment.class) != null;
            }
        }));
        IdentityRun.fragment(auth, AuthGuideFragment.class).getView().findViewById(R.id.btn_auth).performClick();
        return auth;
    }

    @Test
    public void theVideoWithTheOwnIdNumberPassesAndClosesTheIdentityScreens() {
        Activity auth = openWithDetails(IdentityRun.ID_CARD);

        Activity video = IdentityRun.recordAndUpload();

        // A pass updates the cached status and posts exactly one account change.
        assertEquals(1, AccountManager.getInstance().getAccount().identify.status);
        assertEquals(1, accountChanges);
        AuthStatusEntity status = RetrofitClient.create2(AndroidHost.app(), ManualAuthService.class)
                .getAuthStatus().toBlocking().single().data;
        assertEquals(AuthStatusEntity.STATUS_VIDEO_AUTHED, status.status);
        // One of the three bought checks was used, so 2 remain.
        assertEquals(2, status.remindFaceDetectCount);
        // Lets the delayed closing run; both the video and the identity screens must be finishing
        // after it.
        Screens.idleFor(2000);
        assertTrue(video.isFinishing());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void anotherIdNumberFailsIsReportedOnWifiAndAfterTheLastCheckLeadsToTheManualCheck() {
        ConnectivityManager network = (ConnectivityManager) AndroidHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is required for the failed video to be reported.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String otherId = "110105198001010011";
        Activity auth = openWithDetails(otherId);

        IdentityRun.recordAndUpload();
        AuthFailedFragment failed = IdentityRun.fragment(auth, AuthFailedFragment.class);
        assertNotNull(failed);
        assertEquals("身份证号与本人不符", ((TextView) failed.getView().findViewById(R.id.tv_error_content)).getText().toString());
        assertEquals(View.VISIBLE, failed.getView().findViewById(R.id.tv_error_tip).getVisibility());
        // The failed round used one of three checks, so 2 remain.
        assertEquals(2, AccountManager.getInstance().getAccount().identify.remindFaceDetectCount);

        Intent upload = shadowOf(AndroidHost.app()).getNextStartedService();
        assertEquals(VideoUploadIntentService.class.getName(), upload.getComponent().getClassName());
        // Robolectric only records started services, so the test runs the queued upload service
        // itself.
        Robolectric.buildIntentService(VideoUploadIntentService.class, upload).create().handleIntent();
        // Waits up to 10 s for the backend to receive an identifyFail report.
        assertTrue(IdentityRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BackendServer.reports("identifyFail").isEmpty();
            }
        }));
        List<String> reports = BackendServer.reports("identifyFail");
        // Takes the newest report, in case earlier ones are present.
        String report = reports.get(reports.size() - 1);
        // name, ID number, reason and the uploaded video's name
        assertTrue(report, report.startsWith(IdentityRun.NAME + " " + otherId + " 身份证号与本人不符 "));
        // A trailing space would mean the uploaded video's name is empty.
        assertFalse(report, report.endsWith(" "));

        // Two more failed rounds: left is 1 and then 0, so the count goes 2, 1, 0. After the last
        // round the manual page replaces the retry page.
        for (int left = 1; left >= 0; left--) {
            IdentityRun.fragment(auth, AuthFailedFragment.class).getView().findViewById(R.id.btn_auth_again).performClick();
            IdentityRun.recordAndUpload();
            assertEquals(left, AccountManager.getInstance().getAccount().identify.remindFaceDetectCount);
        }
        ManualAuthFragment manual = IdentityRun.fragment(auth, ManualAuthFragment.class);
        assertNotNull(manual);
        // The manual page shows the same reason as the failed video check.
        assertEquals("身份证号与本人不符", ((TextView) manual.getView().findViewById(R.id.reason_tv)).getText().toString());
    }
}
