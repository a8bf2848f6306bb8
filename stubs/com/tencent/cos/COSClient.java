// Stand-in for the Tencent COS SDK's COSClient, working against a local folder instead of the
// cloud: putObject really stores the file as <root>/<bucket>/<cosPath>, reporting byte progress
// and then success with the object's access URL (a file: URL), or failure; updateObject succeeds
// when the object is stored. The root is the system property remarry.cos.dir, by default
// <java.io.tmpdir>/remarry-cos. Results go to the request's listener on the calling thread.
// Failure codes: -1 missing bucket, path or signature (or a path leaving the bucket), -2 missing
// source file or object, -3 write error.
package com.tencent.cos;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.UpdateObjectRequest;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {

    private static final int BUFFER_SIZE = 64 * 1024;

    public COSClient(Context context, String appId, COSClientConfig config, String persistenceId) {
    }

    private static File root() {
        return new File(System.getProperty("remarry.cos.dir",
                new File(System.getProperty("java.io.tmpdir"), "remarry-cos").getPath()));
    }

    /**
     * The stored file for the request, or null when bucket, path or signature is missing or the
     * path leads out of the bucket folder.
     */
    private static File objectFile(COSRequest request) throws IOException {
        if (TextUtils.isEmpty(request.getBucket()) || TextUtils.isEmpty(request.getCosPath())
                || TextUtils.isEmpty(request.getSign())) {
            return null;
        }
        File bucketDir = new File(root(), request.getBucket()).getCanonicalFile();
        File file = new File(bucketDir, request.getCosPath()).getCanonicalFile();
        if (!file.getPath().startsWith(bucketDir.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    public COSResult putObject(PutObjectRequest request) {
        IUploadTaskListener listener = request.getListener();
        COSResult result;
        try {
            File target = objectFile(request);
            File source = TextUtils.isEmpty(request.getSrcPath()) ? null : new File(request.getSrcPath());
            if (target == null) {
                result = new COSResult(-1, "bad request: bucket, cosPath and sign are required", null);
            } else if (source == null || !source.isFile()) {
                result = new COSResult(-2, "source file not found: " + request.getSrcPath(), null);
            } else {
                copy(request, source, target, listener);
                result = new COSResult(0, "SUCCESS", target.toURI().toString());
            }
        } catch (IOException e) {
            result = new COSResult(-3, "write failed: " + e.getMessage(), null);
        }
        if (listener != null) {
            if (result.code == 0) {
                listener.onSuccess(request, result);
            } else {
                listener.onFailed(request, result);
            }
        }
        return result;
    }

    private static void copy(PutObjectRequest request, File source, File target,
                             IUploadTaskListener listener) throws IOException {
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(request, done, total);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public COSResult updateObject(UpdateObjectRequest request) {
        ICmdTaskListener listener = request.getListener();
        COSResult result;
        try {
            File target = objectFile(request);
            if (target == null || TextUtils.isEmpty(request.getAuthority())) {
                result = new COSResult(-1, "bad request: bucket, cosPath, sign and authority are required", null);
            } else if (!target.isFile()) {
                result = new COSResult(-2, "object not found: " + request.getCosPath(), null);
            } else {
                result = new COSResult(0, "SUCCESS", target.toURI().toString());
            }
        } catch (IOException e) {
            result = new COSResult(-3, e.getMessage(), null);
        }
        if (listener != null) {
            if (result.code == 0) {
                listener.onSuccess(request, result);
            } else {
                listener.onFailed(request, result);
            }
        }
        return result;
    }
}
