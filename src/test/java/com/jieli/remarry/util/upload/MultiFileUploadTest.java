/*
 * Each test logs in an account on a fresh backend and uploads JPEG files made by PhotoRun, either
 * directly through MultiFileUploader or through the manual identity check screen. The direct path
 * runs upload, which catches throwables escaping on the main thread. upload calls uploadAndWait,
 * which wires a sign fetcher, a batch step that records file names, and the Heard listener, then
 * waits for onComplete. Results are read from Heard, the signs the uploader kept, the cloud files
 * PhotoRun reads back, and the errors the backend logged under "cos". Two system properties steer
 * the photo pick and the cloud folder, and both are cleared after each test.
 */
package com.jieli.remarry.util.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.activity.PhotoRun;
import com.jieli.remarry.entity.UploadSignEntity;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.identify.entity.AuthStatusEntity;
import com.jieli.remarry.util.upload.cos.CloudErrorReporter;
import com.jieli.remarry.util.upload.cos.MultiFileUploader;
import com.jieli.remarry.util.upload.cos.QCloudSignFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-file upload job: several photos go up one after another, each with its own sign from
 * the server, and the uploader reports per file (count progress) and per batch (the lists of
 * uploaded and failed files); a failed file is reported to the server through CloudErrorReporter
 * and, on a screen that uploads through BasePhotoFragment, shown to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiFileUploadTest {

    /** What the uploader's listener heard, in order. */
    static class Heard implements MultiUploadListener {
        /**
         * One "finished/total" string per onCountProgress call, in call order.
         */
        final List<String> counts = new ArrayList<>();
        /**
         * bytes and totalBytes keep only the latest byte progress values, so tests see the final
         * totals.
         */
        long bytes;
        long totalBytes;
        /**
         * Null until onComplete runs; uploadAndWait polls this field to know the batch ended.
         */
        List<String> uploaded;
        List<String> failed;

        @Override
        public void onCountProgress(int finishedFile, int totalFile) {
            counts.add(finishedFile + "/" + totalFile);
        }

        @Override
        public void onByteProgress(long finishedBytes, long totalBytes) {
            bytes = finishedBytes;
            this.totalBytes = totalBytes;
        }

        @Override
        public void onComplete(List<String> successFiles, List<String> errorFiles) {
            uploaded = successFiles;
            failed = errorFiles;
        }
    }

    /**
     * File names the batch step received, accumulated across the test.
     */
    private final List<String> batchNames = new ArrayList<>();

    /** Uploads the files as BasePhotoFragment.uploadPhotos does without the cloud object update. */
    private Heard upload(List<String> paths) {
        // A throwable escaping on the main thread would end the app on a device.
        Thread main = Thread.currentThread();
        // The previous handler is restored in finally, even when the wait's assertion fails.
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Caught throwables are kept, so the failing-file test can require that there are
                // none.
                crashes.add(e);
            }
        });
        try {
            return uploadAndWait(paths);
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
    }

    /**
     * Filled only while upload runs; it stays empty when nothing escapes.
     */
    private final List<Throwable> crashes = new ArrayList<>();

    private Heard uploadAndWait(List<String> paths) {
        // The uploader gets the paths in order, and the signs it keeps follow that same order, as
        // the first test checks.
        final MultiFileUploader uploader = new MultiFileUploader(AndroidHost.app(), paths);
        uploader.setSignProvider(new QCloudSignFetcher());
        uploader.setBatchUploader(new CloudErrorReporter() {
            @Override
            public void onBatchComplete(Context context, UploadCallback callback, List<String> names) {
                batchNames.addAll(names);
                // The override replaces the batch step: it keeps the names and hands completion
                // back through notifyFinished.
                uploader.notifyFinished();
            }
        });
        final Heard heard = new Heard();
        uploader.setListener(heard);
        uploader.startUpload();
        // Waits up to 10000 ms for onComplete; otherwise the test fails with "batch complete".
        assertTrue("batch complete", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.uploaded != null;
            }
        }, 10000));
        // A further 500 ms lets callbacks posted after completion run before the signs are read
        // and crashes are checked.
        AndroidHost.runFor(500);
        signs = uploader.getSigns();
        return heard;
    }

    /**
     * Signs from the latest upload; the first test reads them by index.
     */
    private List<UploadSignEntity> signs;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        // Every test starts logged in as 老王.
        PhotoRun.loggedInAccount(0, "老王");
    }

    @After
    public void tearDown() {
        // Only the third test sets these properties; clearing them keeps its photo pick and
        // blocked cloud folder out of later tests.
        System.clearProperty("remarry.takephoto.image");
        System.clearProperty("remarry.cos.dir");
        AndroidHost.destroyStarted();
    }

    @Test
    public void threePhotosGoUpInOrderAndTheBatchReportsEachAndAll() throws Exception {
        List<String> paths = Arrays.asList(PhotoRun.jpeg(300, 200).getPath(), PhotoRun.jpeg(400, 400).getPath(),
                PhotoRun.jpeg(200, 500).getPath());
        long total = 0;
        // Example: three files of sizes a, b and c give a total of a + b + c, which both byte
        // totals must equal.
        for (String path : paths) total += new File(path).length();

        Heard heard = upload(paths);

        // Count progress is reported once per file, in path order.
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), heard.counts);
        assertEquals(total, heard.bytes);
        assertEquals(total, heard.totalBytes);
        assertEquals(paths, heard.uploaded);
        assertEquals(0, heard.failed.size());
        assertEquals(3, batchNames.size());
        for (int i = 0; i < 3; i++) {
            UploadSignEntity sign = signs.get(i);
            assertEquals(paths.get(i), sign.localPath);
            // Signs and batch names line up by index, and each cloud copy has the same size as its
            // local file.
            assertEquals(sign.fileName, batchNames.get(i));
            assertEquals(new File(paths.get(i)).length(), PhotoRun.cloudFile(sign.bucket, sign.filePath).length());
        }
    }

    @Test
    public void aFileThatFailsIsReportedToTheServerAndCountedOnceAndTheRestStillGoUp() throws Exception {
        // The path sits in the same folder as a real photo but is never written, so reading it
        // fails.
        String gone = new File(PhotoRun.jpeg(300, 300).getParentFile(), "gone-" + System.nanoTime() + ".jpeg").getPath();
        List<String> paths = Arrays.asList(PhotoRun.jpeg(300, 200).getPath(), gone, PhotoRun.jpeg(200, 300).getPath());
        int reportsBefore = BackendServer.reportedErrors("cos").size();

        Heard heard = upload(paths);

        // The failing file still counts as finished: three counts for three paths.
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), heard.counts);
        assertEquals("[]", crashes.toString());
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), heard.uploaded);
        assertEquals(Arrays.asList(gone), heard.failed);
        // Only the two uploaded files reach the batch step.
        assertEquals(2, batchNames.size());
        List<String> reports = BackendServer.reportedErrors("cos");
        assertEquals(reportsBefore + 1, reports.size());
        // The report names the missing path after its error code.
        assertEquals("errorCode=-2|errorMsg=source file not found: " + gone, reports.get(reports.size() - 1));
    }

    @Test
    public void aPhotoTheCloudCannotStoreIsReportedAndShownOnTheManualCheckScreen() throws Exception {
        // The identity screen's photo picking needs these two permissions.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login helper's status for an account whose manual check was refused: the identity
        // screen opens the manual check, which uploads its photos through BasePhotoFragment.
        AuthStatusEntity refused = new AuthStatusEntity();
        refused.status = AuthStatusEntity.STATUS_MANUAL_AUTH_FAILED;
        AccountManager.getInstance().getAccount().identify = refused;
        Activity screen = AndroidHost.start(new Intent(AndroidHost.app(), AuthenticationActivity.class));
        // Points the photo pick at an 800 by 600 JPEG, which the album option below then selects.
        System.setProperty("remarry.takephoto.image", PhotoRun.jpeg(800, 600).getPath());
        screen.findViewById(R.id.id_card_upload_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album_view).performClick();
        // 300 ms lets the picked photo settle into the screen before the cloud folder is blocked.
        AndroidHost.runFor(300);
        // The cloud cannot store anything: its folder is taken by a plain file.
        System.setProperty("remarry.cos.dir", File.createTempFile("cos", ".blocked").getPath());
        int reportsBefore = BackendServer.reportedErrors("cos").size();
        // Resetting the toasts means only a toast from the commit can end the wait.
        ShadowToast.reset();

        // Committing uploads the picked photo, which then fails against the blocked folder.
        screen.findViewById(R.id.commit_btn).performClick();

        assertTrue("error shown", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 10000));
        List<String> reports = BackendServer.reportedErrors("cos");
        assertEquals(reportsBefore + 1, reports.size());
        String report = reports.get(reports.size() - 1);
        // The toast must equal the message part of the report. Example: in
        // "errorCode=-2|errorMsg=x", "|errorMsg=" starts at index 12, so index + 10 (the marker's
        // length) is 22 and the substring is "x".
        assertEquals(report.substring(report.indexOf("|errorMsg=") + 10), ShadowToast.getTextOfLatestToast());
    }
}
