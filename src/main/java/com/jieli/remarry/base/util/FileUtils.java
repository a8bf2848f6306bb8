package com.jieli.remarry.base.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Reads a raw resource as UTF-8 text. Returns null when it cannot be read.
     */
    public static String readRawResource(Context context, int rawId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes the file at path. An empty path or a missing file returns false.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the directory with everything under it. A missing directory is left alone.
     */
    public static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Size in bytes of a file, or of everything under a directory. Missing files count 0.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static long getDirectorySize(File dir) {
        return getFileSize(dir);
    }

    /**
     * The part of the file name after its last dot, without the dot: "/a/b.jpeg" gives "jpeg".
     * A name without a dot gives "".
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Where picked and captured photos are written before cropping and upload.
     */
    public static File getPhotoDir(Context context) {
        return ensureDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getFilesDir(), "photo");
    }

    public static File getPhotoDirectory(Context context) {
        return getPhotoDir(context);
    }

    /**
     * Where cropped images are cached.
     */
    public static File getImageCacheDir(Context context) {
        return ensureDir(context.getExternalCacheDir(), context.getCacheDir(), "image");
    }

    /**
     * A new, empty file for a download, in the app's download directory. An earlier file of the
     * same name is replaced.
     */
    public static File createDownloadFile(Context context, String fileName) throws IOException {
        File dir = ensureDir(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), context.getFilesDir(), "download");
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    private static File ensureDir(File external, File internal, String child) {
        File dir = external != null ? external : new File(internal, child);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
