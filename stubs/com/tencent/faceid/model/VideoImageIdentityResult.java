// Stand-in for the Face-ID SDK's VideoImageIdentityResult: liveness and comparison outcome of a
// video checked against a card image.
package com.tencent.faceid.model;

public class VideoImageIdentityResult extends FaceIdResult {

    private final int liveStatus;
    private final String liveMessage;
    private final int compareStatus;
    private final String compareMessage;
    private final int similarity;
    private final String photo;

    public VideoImageIdentityResult(int liveStatus, String liveMessage, int compareStatus,
                                    String compareMessage, int similarity, String photo,
                                    int code, String message) {
        super(code, message);
        this.liveStatus = liveStatus;
        this.liveMessage = liveMessage;
        this.compareStatus = compareStatus;
        this.compareMessage = compareMessage;
        this.similarity = similarity;
        this.photo = photo;
    }

    @Override
    protected String fields() {
        return ", liveStatus=" + liveStatus + ", liveMessage=" + liveMessage
                + ", compareStatus=" + compareStatus + ", compareMessage=" + compareMessage
                + ", similarity=" + similarity + ", photo=" + photo;
    }
}
