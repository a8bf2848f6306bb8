/*
 * Exercises UploadAvatarActivity and PhotoCropActivity under Robolectric, with AndroidHost
 * starting the backend and the camera and storage permissions granted before each test. Two system
 * properties steer a run: remarry.takephoto.image holds the picture path a pick returns, and
 * remarry.cos.dir holds the cloud folder. tearDown clears both, whatever a test set. Results are
 * checked through toasts, whether the screen finishes, the account's flags, BackendServer's error
 * reports and myInfo.
 */
package com.jieli.remarry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.ui.my.entity.MyInfo;
import com.jieli.remarry.ui.profile.UploadAvatarActivity;
import com.jieli.remarry.widget.crop.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The avatar job: the recommendation card's prompt opens UploadAvatarActivity; a photo picked there
 * (album or camera) is cropped square, uploaded to the cloud with the server's sign, its name saved
 * as the avatar, and the main screen hears of it. Then the error paths, and the crop screen's size
 * check.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        // The user allows the camera and storage when asked.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Cleared after every test, pass or fail, since a leftover path would change the next
        // test's pick.
        System.clearProperty("remarry.takephoto.image");
        System.clearProperty("remarry.cos.dir");
        AndroidHost.destroyStarted();
    }

    /** UploadAvatarActivity as the recommendation card's upload prompt opens it. */
    private static Activity openUploadAvatar() {
        Intent intent = new Intent(AndroidHost.app(), UploadAvatarActivity.class);
        intent.putExtra("is_from_recommend_card_photo", true);
        return AndroidHost.start(intent);
    }

    private static MyInfo myInfo() {
        // toBlocking().single() waits for the one response, so this returns the server's data for
        // the logged-in account before the assertions run.
        return RetrofitClient.create2(AndroidHost.app(), MyService.class).getRemarryMyInfo().toBlocking().single().data;
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedSquareUploadedAndBecomesTheAvatar() throws Exception {
        // A woman's account (1) is logged in, and MainActivity is started so it is running to hear
        // the upload.
        PhotoRun.loggedInAccount(1, "小芳");
        AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        assertFalse(AccountManager.getInstance().getAccount().canLookPhotos);

        // A 2000x1500 landscape JPEG is the picture the album returns.
        System.setProperty("remarry.takephoto.image", PhotoRun.jpeg(2000, 1500).getPath());
        final Activity upload = openUploadAvatar();
        upload.findViewById(R.id.btn_from_album).performClick();

        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.isFinishing();
            }
        }, 10000));
        assertEquals(upload.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        // MainActivity's subscriber heard PhotoUploadedEvent.
        assertTrue(AccountManager.getInstance().getAccount().canLookPhotos);

        MyInfo info = myInfo();
        assertEquals(1, info.pictures.size());
        // The file name is the avatar URL's last path segment. That name under /photo/ in the
        // remarry bucket must be a 1280x1280 image, so the wide photo ends up square.
        String name = info.avatar.substring(info.avatar.lastIndexOf('/') + 1);
        assertTrue(info.avatar, name.length() > 0);
        assertEquals("1280x1280", PhotoRun.size(PhotoRun.cloudFile("remarry", "/photo/" + name).getPath()));
    }

    @Test
    public void aFailedCloudUploadIsReportedAndShownAndTheAvatarStaysAsItWas() throws Exception {
        PhotoRun.loggedInAccount(0, "老李");
        // The cloud cannot store anything: its folder is taken by a plain file.
        System.setProperty("remarry.cos.dir", File.createTempFile("cos", ".blocked").getPath());
        System.setProperty("remarry.takephoto.image", PhotoRun.jpeg(1500, 2000).getPath());
        // Reports are counted before the run, so the check below demands exactly one new report
        // rather than any.
        int reportsBefore = BackendServer.reportedErrors("cos").size();
        final Activity upload = openUploadAvatar();
        // This run takes the camera path, with a 1500x2000 portrait picture.
        upload.findViewById(R.id.btn_from_camera).performClick();

        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.reportedErrors("cos").size() > 0 && ShadowToast.getTextOfLatestToast() != null;
            }
        }, 10000));
        // A further 200 lets any second report arrive, which would break the exact count.
        AndroidHost.runFor(200);
        List<String> reports = BackendServer.reportedErrors("cos");
        assertEquals(reportsBefore + 1, reports.size());
        // The newest report must start with errorCode=-3| and end with the toast's text, so the
        // user sees the same message that was reported.
        assertTrue(reports.get(reports.size() - 1), reports.get(reports.size() - 1).startsWith("errorCode=-3|"));
        assertTrue(ShadowToast.getTextOfLatestToast(), reports.get(reports.size() - 1).endsWith(ShadowToast.getTextOfLatestToast()));
        // The screen stays open and the avatar stays empty.
        assertFalse(upload.isFinishing());
        assertEquals("", myInfo().avatar);
    }

    @Test
    public void leavingTheAlbumWithoutAChoiceUploadsNothing() {
        // No picture property is set, since tearDown cleared it, so the album pick comes back with
        // nothing.
        PhotoRun.loggedInAccount(0, "老赵");
        Activity upload = openUploadAvatar();
        upload.findViewById(R.id.btn_from_album).performClick();
        AndroidHost.runFor(500);

        // After 500, there must be no finish, no toast and no pictures on the server.
        assertFalse(upload.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, myInfo().pictures.size());
    }

    @Test
    public void theCropScreenRefusesTooSmallAResultAndHandsBackASquareCrop() throws Exception {
        Intent intent = new Intent(AndroidHost.app(), PhotoCropActivity.class);
        intent.putExtra("path", PhotoRun.jpeg(2000, 1500).getPath());
        // The screen is shown but the main looper has not run yet, so the crop square is not there.
        ActivityController<PhotoCropActivity> controller = Robolectric.buildActivity(PhotoCropActivity.class, intent)
                .create().start().postCreate(null).resume();
        final PhotoCropActivity crop = controller.get();
        final CropImageView image = (CropImageView) crop.findViewById(R.id.gl_modify_avatar_image);
        try {
            // Confirming now hands back the photo as shown, smaller than 1280 a side.
            assertTrue(image.highlightViews.isEmpty());
            crop.findViewById(R.id.imgOk).performClick();
            assertEquals(crop.getString(R.string.crop_photo_too_small), ShadowToast.getTextOfLatestToast());
            assertFalse(crop.isFinishing());

            // visible() lets the crop square appear; the wait, up to 10000, ends once
            // highlightViews has an entry.
            controller.visible();
            assertTrue("crop square shown", AndroidHost.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !image.highlightViews.isEmpty();
                }
            }, 10000));
            crop.findViewById(R.id.imgOk).performClick();

            // With the square in place, OK finishes the screen with RESULT_OK and a result path to
            // a 1280x1280 image.
            assertTrue(crop.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            assertEquals("1280x1280", PhotoRun.size(shadowOf(crop).getResultIntent().getStringExtra("path")));
        } finally {
            // Destroyed in finally even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
