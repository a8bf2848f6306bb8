// Stand-in for the Face-ID SDK's VideoIdCardIdentityRequest: a video of the user reading the
// validate data, checked against an ID card number and name.
package com.tencent.faceid.model;

public class VideoIdCardIdentityRequest extends FaceIdRequest {

    private final String validateData;
    private final String videoPath;
    private final String idCardNumber;
    private final String idCardName;

    public VideoIdCardIdentityRequest(String bucket, String validateData, String videoPath,
                                      String idCardNumber, String idCardName, String seq, String sign) {
        super(bucket, seq, sign);
        this.validateData = validateData;
        this.videoPath = videoPath;
        this.idCardNumber = idCardNumber;
        this.idCardName = idCardName;
    }

    public String getValidateData() {
        return validateData;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIdCardName() {
        return idCardName;
    }
}
