/*
 * Downloads an app package from a URL passed in the intent and, unless cancelled, opens the system
 * installer on the result. Each request runs on the IntentService worker thread. Progress goes
 * either to an EventBus CountFlag event or to a progress notification, as the intent's extra
 * chooses. The public static flags are shared with other code: isDownloading is true while a
 * download runs, and cancelled is checked before every read so another component can stop the
 * loop. Any exception ends the request as a failure reported at 100 percent.
 */
package com.jieli.remarry.util.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.FileUtils;
import com.jieli.remarry.event.CountFlag;
import com.jieli.remarry.settings.notify.UpgradePrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 功能(下载服务)
 * DownloadService
 */

public class DownloadService extends IntentService {

    /**
     * 通知Id
     */

    private final int startId = 0;

    /**
     * 是否正在下载文件。
     */

    public static boolean isDownloading = false;

    /**
     * 通知管理
     */
    private NotificationManager notificationManager;

    /***
     * 通知栏消息构造器
     */
    private NotificationCompat.Builder notificationBuilder;

    /***
     * 大圖標
     */
    private Bitmap largeIcon;

    /***
     * 取消下載
     */

    public static volatile boolean cancelled = false;

    /**
     * Read from the intent at the start of each request and passed to every showProgress call:
     * true posts events, false updates the notification.
     */
    private boolean showProgressInDialog;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * 更新界面顯示
     */

    @SuppressWarnings("deprecation")
    private void showProgress(int totalProgress, boolean failed, boolean showInDialog) {

        // Both completion at 100 and failure end the download, so the shared flag is cleared
        // before the result is reported.
        if (totalProgress == 100 || failed) {
            isDownloading = false;
        }

        // Subscribers to CountFlag on the default EventBus receive every percentage change;
        // nothing is posted to the notification in this mode.
        if (showInDialog) {

            // 彈框顯示
            CountFlag count = new CountFlag();
            count.count = totalProgress;
            count.enabled = failed;// 這裡用 enable 表示下載失敗，用 count = 100 表示下載成功
            EventBus.getDefault().post(count);

        } else {
            // 通知顯示
            if (largeIcon == null) {
                // Decoded once and cached across updates; onHandleIntent recycles it after the
                // download finishes.
                largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentText(
                            failed ? getString(R.string.download_failed) : getString(
                                    R.string.upgrade_download_progress, totalProgress))
                    .setProgress(100, totalProgress, false);
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(), 0x10000000);
            notificationBuilder.setContentIntent(intent);
            notificationManager.notify(startId, notificationBuilder.build());
        }
    }

    /**
     * Runs chmod 644 on the file so the installer process can read it; a failure to start chmod is
     * ignored and the install is attempted anyway.
     */
    private void installApk(File downloadedFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String[] command = {"chmod", "644", downloadedFile.toString()};
            new ProcessBuilder(command).start();
        } catch (IOException ioException) {
        }
        intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InputStream in = null;
        FileOutputStream fos = null;
        // Set before any network work so readers see the download as active during connection and
        // file setup too.
        isDownloading = true;
        // a new download starts uncancelled: a dismissed forced-upgrade dialog set the flag for good
        cancelled = false;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builder and manager are rebuilt for every request, so no notification state carries over
        // from an earlier intent.
        notificationBuilder = new NotificationCompat.Builder(this);
        final String title = getResources().getString(DownloadService.this.getApplicationInfo().labelRes);
        final int icon = getApplicationInfo().icon;
        notificationBuilder.setContentTitle(title).setSmallIcon(icon);
        String urlString = intent.getStringExtra("upgrade_download_url");// 安装包下载地址
        showProgressInDialog = intent.getBooleanExtra("download_progress_in_dialog", false);// 显示弹框或通知
        // 下載文件，並自動安裝
        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Accept-Encoding", "gzip, deflate");
            con.connect();
            // Is -1 when the server sends no length; progress then stays 0 and no update is ever
            // shown (see the progress step below).
            final long contentLength = con.getContentLength();
            long total = 0;
            in = con.getInputStream();
            // Names the file after the text following the last '/' in the URL, for example
            // ".../files/app.apk" gives "app.apk".
            File fileDownload = FileUtils.createDownloadFile(this, urlString.substring(urlString.lastIndexOf("/")+1, urlString.length()));
            // The path is saved before any bytes arrive, so it is stored even if the download
            // later fails or is cancelled.
            UpgradePrefs.getInstance().setApkPath(fileDownload.getAbsolutePath());
            fos = new FileOutputStream(fileDownload);
            int readed;
            int progress = 0;
            final byte[] buffer = new byte[1024 * 10];
            while (!cancelled && ((readed = in.read(buffer)) != -1)) {
                total += readed;
                fos.write(buffer, 0, readed);
                int preProgress = progress;
                // Whole percent, using long arithmetic to avoid overflow. Example: length
                // 2,000,000 and total 20,480 gives 2,048,000 / 2,000,000 = 1. Updates fire only
                // when the percent changes, so there are at most about 100.
                progress = contentLength > 0 ? (int) (total * 100 / contentLength) : preProgress;
                if (progress != preProgress) {
                    // 更新進度條
                    showProgress(progress, false, showProgressInDialog);
                }
            }
            isDownloading = false;
            // A cancelled download skips the install. No failure event is posted, and the partial
            // file stays on disk.
            if (!cancelled) {
                installApk(fileDownload);
            }
            if (largeIcon != null && !largeIcon.isRecycled()) {
                largeIcon.recycle();
            }
            // In dialog mode the last progress event (100) already told the listener the download
            // finished, so only the notification needs removing.
            if (!showProgressInDialog) {
                notificationManager.cancel(startId);
            }
        } catch (Exception e) {
            // Covers a bad or missing URL, connection and read timeouts, and file errors alike.
            showProgress(100, true, showProgressInDialog);
        } finally {
            // Close errors are swallowed so cleanup never masks the outcome already reported.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exception) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                }
            }
        }
    }
}
