// Stand-in for the Face-ID SDK's VideoImageIdentityRequest: a video of the user reading the
// validate data, optionally compared with a card image.
package com.tencent.faceid.model;

public class VideoImageIdentityRequest extends FaceIdRequest {

    private final String validateData;
    private final String videoPath;
    private final String imagePath;
    private final boolean compare;

    public VideoImageIdentityRequest(String bucket, String validateData, String videoPath,
                                     String imagePath, boolean compare, String seq, String sign) {
        super(bucket, seq, sign);
        this.validateData = validateData;
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        this.compare = compare;
    }

    public String getValidateData() {
        return validateData;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isCompare() {
        return compare;
    }
}
