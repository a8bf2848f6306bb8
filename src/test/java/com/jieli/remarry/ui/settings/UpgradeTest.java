/*
 * Runs the upgrade flow against the backend; each test sets the published version with
 * BackendServer.publishVersion, giving the version, a forced flag and the notes. The dialog
 * appears asynchronously, so waitForDialog polls until the latest dialog is an UpgradeDialog that
 * is showing. Accepting queues a start of DownloadService. runDownload takes that queued intent
 * and runs the service once by hand; installAsked then looks through the started activities for
 * the ACTION_VIEW install request, and apk checks the file saved at the path in UpgradePrefs.
 * tearDown publishes a version that is not newer, so no dialog carries over into later tests.
 */
package com.jieli.remarry.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.dialog.UpgradeDialog;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.UpgradePrefs;
import com.jieli.remarry.ui.register_login.EntranceActivity;
import com.jieli.remarry.util.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Upgrade: a newer version on the backend shows the upgrade dialog, optional from the about
 * screen's check, forced at the main screen's start; accepting downloads the package from the
 * backend (progress in a notification, or in the dialog when forced) to the path that the splash
 * deletes at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        // Each test is logged in, so the main screen can start.
        assertNull(SettingsRun.logIn(SettingsRun.newAccount(), SettingsRun.PASSWORD));
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
        // the version the app reports: no newer one for the other tests
        BackendServer.publishVersion("1.1.6", false, "");
    }

    private static UpgradeDialog waitForDialog() {
        SettingsRun.waitFor("the upgrade dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = SettingsRun.latestDialog();
                // The latest dialog can be of another type, so both the type and isShowing are
                // checked.
                return dialog instanceof UpgradeDialog && dialog.isShowing();
            }
        });
        return (UpgradeDialog) SettingsRun.latestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The download the dialog asked for, run as the system runs the started service. */
    private static Intent runDownload() {
        // Takes the next queued service start and requires it to be the download service.
        Intent intent = shadowOf(AndroidHost.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the file exists once this
        // returns.
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent().destroy();
        // Gives the app a short run after the service, before the dialog and started activities
        // are read.
        AndroidHost.runFor(50);
        return intent;
    }

    private static Intent installAsked() {
        Intent next;
        // Drains started activities and returns the first ACTION_VIEW one, which consumes any
        // before it; returns null if none is found.
        while ((next = AndroidHost.nextStarted()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) return next;
        }
        return null;
    }

    private static String apk() throws IOException {
        File file = new File(UpgradePrefs.getInstance().getApkPath());
        assertTrue(file.isFile());
        // The package is 256 KiB, which is 262144 bytes.
        assertEquals(256 * 1024, file.length());
        // "remarry 1.2.0" is 13 characters, so the first 13 are compared.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).substring(0, 13);
    }

    @Test
    public void anOptionalUpgradeFromTheAboutCheckDownloadsInTheBackgroundAndTheSplashDeletesIt() throws IOException {
        BackendServer.publishVersion("1.2.0", false, "修复了一些问题");
        SettingsRun.tap(SettingsRun.openSettings(), R.id.item_about_remarry);
        Activity about = AndroidHost.follow(AboutActivity.class, 2000);
        SettingsRun.tap(about, R.id.item_check_new_version);
        UpgradeDialog dialog = waitForDialog();

        assertEquals("发现新版本 1.2.0", text(dialog, R.id.tv_title));
        assertEquals("修复了一些问题", text(dialog, R.id.tv_content));
        assertEquals("以后再说", text(dialog, R.id.btn_cancel));
        // Besides the dialog, the check lights the red dot and sets the new-version flag.
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_new_version_red_dot).getVisibility());
        assertTrue(UpgradePrefs.getInstance().hasNewVersion());

        SettingsRun.tap(dialog.findViewById(R.id.btn_confirm));
        assertFalse(dialog.isShowing());
        Intent download = runDownload();
        // The default is true, so this passes only if the extra is present and false; progress
        // then goes to a notification.
        assertFalse(download.getBooleanExtra("download_progress_in_dialog", true));
        assertTrue(download.getStringExtra("upgrade_download_url").endsWith("/download/remarry.apk"));

        assertEquals("remarry 1.2.0", apk());
        Intent install = installAsked();
        // The install request names the package MIME type and the saved path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(UpgradePrefs.getInstance().getApkPath(), install.getData().getPath());
        // the progress notification is gone once the download is done
        NotificationManager notifications = (NotificationManager) AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        // the next start (a first open here) deletes the package
        String path = UpgradePrefs.getInstance().getApkPath();
        AndroidHost.launch();
        assertFalse(new File(path).exists());
        AndroidHost.follow(EntranceActivity.class, 8000);
    }

    @Test
    public void aForcedUpgradeAtTheMainScreenShowsTheDownloadProgressInTheDialog() throws IOException {
        BackendServer.publishVersion("1.2.0", true, "重要更新");
        AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        UpgradeDialog dialog = waitForDialog();
        // When the upgrade is forced, cancel means exiting the app.
        assertEquals("退出应用", text(dialog, R.id.btn_cancel));

        SettingsRun.tap(dialog.findViewById(R.id.btn_confirm));
        // In the forced case, confirming keeps the dialog open: it shows progress and hides both
        // buttons.
        assertTrue(dialog.isShowing());
        assertEquals("正在下载，请保持网络畅通", text(dialog, R.id.tv_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_progress).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        Intent download = runDownload();
        // The default is false here, so the extra must be present and true.
        assertTrue(download.getBooleanExtra("download_progress_in_dialog", false));
        // After the full download, the dialog's bar and text read 100.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertEquals("正在下载 100%", text(dialog, R.id.tv_progress));
        assertEquals("remarry 1.2.0", apk());
        assertEquals(UpgradePrefs.getInstance().getApkPath(), installAsked().getData().getPath());
    }

    @Test
    public void laterClosesAnOptionalUpgradeWhileDecliningAForcedOneExitsAndItComesBackAtTheNextStart() throws IOException {
        BackendServer.publishVersion("1.2.0", false, "修复了一些问题");
        Activity main = AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        UpgradeDialog optional = waitForDialog();
        // Later closes the optional dialog; the main screen stays and no download starts.
        SettingsRun.tap(optional.findViewById(R.id.btn_cancel));
        assertFalse(optional.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(AndroidHost.app()).getNextStartedService());

        BackendServer.publishVersion("1.3.0", true, "重要更新");
        main = AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        UpgradeDialog forced = waitForDialog();
        SettingsRun.tap(forced.findViewById(R.id.btn_cancel));
        assertFalse(forced.isShowing());
        // Declining the forced dialog finishes the main screen without any download.
        assertTrue(main.isFinishing());
        assertNull(shadowOf(AndroidHost.app()).getNextStartedService());

        // the next start offers it again, and this time its download runs to the end
        AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        forced = waitForDialog();
        // The forced version is offered again at the next start.
        assertEquals("发现新版本 1.3.0", text(forced, R.id.tv_title));
        SettingsRun.tap(forced.findViewById(R.id.btn_confirm));
        runDownload();
        // This time the download finishes, and the dialog shows 100%.
        assertEquals("正在下载 100%", text(forced, R.id.tv_progress));
        assertEquals("remarry 1.3.0", apk());
    }
}
