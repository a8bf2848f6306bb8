/*
 * Downloads .amr audio from a URL into the voice cache directory on a fixed pool of five worker
 * threads. enqueueDownload hands each path to the pool, where downloadFile validates it, streams
 * the body into a file named after the last path segment, and reports either onFileSaved with both
 * paths or a numeric state through the single shared callback. Because there is one callback
 * field, whichever setCallback ran last receives every result, including those of downloads queued
 * earlier.
 */
package com.jieli.remarry.recorder;

import android.text.TextUtils;

import com.jieli.remarry.recorder.callback.AudioCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频下载器
 */
public class VoiceDownloader {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile VoiceDownloader instance;
    private AudioCallback callback;
    /**
     * Up to five downloads run at once; further submissions wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    public static VoiceDownloader getInstance() {
        if (instance == null) {
            synchronized (VoiceDownloader.class) {
                if (instance == null) {
                    instance = new VoiceDownloader();
                }
            }
        }
        return instance;
    }

    private VoiceDownloader() {
    }

    /**
     * Runs on a pool thread, and every callback fires on that same thread rather than the main
     * thread.
     */
    private void downloadFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onStateChanged(2);
            }
            return;
        }
        // Only paths ending in .amr are fetched; any other path reports state 4 without touching
        // the network.
        if (!filePath.endsWith(".amr")) {
            if (callback != null) {
                callback.onStateChanged(4);
            }
            return;
        }
        // A path with no slash reports state 2, the same as an empty path.
        int index = filePath.lastIndexOf("/");
        if (index == -1) {
            if (callback != null) {
                callback.onStateChanged(2);
            }
            return;
        }
        // If the directory still cannot be created, opening the output file throws and the catch
        // block reports state 3.
        File file = new File(VoiceManager.getInstance().getVoiceDir());
        if (!file.exists()) {
            file.mkdirs();
        }

        // Example: a path ending in "/b.amr" yields "b.amr", saved as getVoiceDir() plus that
        // name, so another URL with the same last segment overwrites it.
        String fileName = filePath.substring(index + 1);
        File downloadFile = new File(VoiceManager.getInstance().getVoiceDir() + fileName);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(filePath);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 20 * 1000 = 20000 ms, so a stalled server ends
            // in the catch block with state 3.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(downloadFile);
            int length;
            byte buffer[] = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            // Nulling the stream after a successful close tells the catch block not to delete the
            // finished file and keeps finally from closing it again.
            outputStream = null;
            if (callback != null) {
                // Passes the original URL and the local absolute path so the listener can match
                // the result to the request it made.
                callback.onFileSaved(filePath, downloadFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // A non-null stream means the file was opened but not completed, so the partial file
            // is closed and deleted and isDownloaded will not treat it as cached.
            if (outputStream != null) {
                closeQuietly(outputStream);
                outputStream = null;
                downloadFile.delete();
            }
            if (callback != null) {
                callback.onStateChanged(3);
            }
            e.printStackTrace();
        } finally {
            // Runs on every outcome; closeQuietly skips nulls, so streams that were never opened
            // are harmless here.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Swallows close errors so cleanup in finally cannot replace the exception already being
     * handled.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Replaces the single listener used for all downloads, including ones already queued.
     */
    public void setCallback(AudioCallback callback) {
        this.callback = callback;
    }

    /**
     * 下载音频文件
     *
     * @param path 下载路径
     */
    public void enqueueDownload(final String path) {
        // Returns immediately and discards the Future, so results arrive only through the
        // callback.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                downloadFile(path);
            }
        });
    }
}
