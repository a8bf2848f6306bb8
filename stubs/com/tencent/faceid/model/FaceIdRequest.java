// Stand-in for the Face-ID SDK's FaceIdRequest: the fields every face-id request carries. Each
// request gets its own id, which the tasks use as their task id.
package com.tencent.faceid.model;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class FaceIdRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int requestId = NEXT_ID.getAndIncrement();
    private final String bucket;
    private final String seq;
    private final String sign;

    protected FaceIdRequest(String bucket, String seq, String sign) {
        this.bucket = bucket;
        this.seq = seq;
        this.sign = sign;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getSeq() {
        return seq;
    }

    public String getSign() {
        return sign;
    }
}
