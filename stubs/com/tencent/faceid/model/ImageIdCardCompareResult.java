// Stand-in for the Face-ID SDK's ImageIdCardCompareResult: similarity and session id.
package com.tencent.faceid.model;

public class ImageIdCardCompareResult extends FaceIdResult {

    private final float similarity;
    private final String sessionId;

    public ImageIdCardCompareResult(float similarity, String sessionId, int code, String message) {
        super(code, message);
        this.similarity = similarity;
        this.sessionId = sessionId;
    }

    @Override
    protected String fields() {
        return ", similarity=" + similarity + ", sessionId=" + sessionId;
    }
}
