// Stand-in for the Face-ID sample code's FaceIdHelper: one FaceIdClient for the app, with the
// app id and bucket from the system properties remarry.faceid.appid and remarry.faceid.bucket.
// Where the requests go is RequestParsers' setting remarry.faceid.url.
package com.tencent.face.common;

import android.content.Context;

import com.tencent.faceid.FaceIdClient;

public class FaceIdHelper {

    private static FaceIdHelper instance;

    private final FaceIdClient faceIdClient;
    private final String bucket;

    private FaceIdHelper(Context context) {
        faceIdClient = new FaceIdClient(context, System.getProperty("remarry.faceid.appid", "YOUR_FACEID_APP_ID"));
        bucket = System.getProperty("remarry.faceid.bucket", "YOUR_FACEID_BUCKET");
    }

    public static synchronized FaceIdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FaceIdHelper(context.getApplicationContext());
        }
        return instance;
    }

    public FaceIdClient getFaceIdClient() {
        return faceIdClient;
    }

    public String getBucket() {
        return bucket;
    }
}
