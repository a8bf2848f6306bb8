// Stand-in for the Face-ID SDK's VideoIdCardIdentityResult: liveness and comparison outcome of a
// video checked against an ID card.
package com.tencent.faceid.model;

public class VideoIdCardIdentityResult extends FaceIdResult {

    private final int liveStatus;
    private final String liveMessage;
    private final int compareStatus;
    private final String compareMessage;
    private final int similarity;
    private final String videoPhoto;

    public VideoIdCardIdentityResult(int liveStatus, String liveMessage, int compareStatus,
                                     String compareMessage, int similarity, String videoPhoto,
                                     int code, String message) {
        super(code, message);
        this.liveStatus = liveStatus;
        this.liveMessage = liveMessage;
        this.compareStatus = compareStatus;
        this.compareMessage = compareMessage;
        this.similarity = similarity;
        this.videoPhoto = videoPhoto;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public int getCompareStatus() {
        return compareStatus;
    }

    public String getCompareMessage() {
        return compareMessage;
    }

    public int getSimilarity() {
        return similarity;
    }

    @Override
    protected String fields() {
        return ", liveStatus=" + liveStatus + ", liveMessage=" + liveMessage
                + ", compareStatus=" + compareStatus + ", compareMessage=" + compareMessage
                + ", similarity=" + similarity + ", videoPhoto=" + videoPhoto;
    }
}
