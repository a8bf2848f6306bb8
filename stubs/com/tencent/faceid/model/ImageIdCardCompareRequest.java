// Stand-in for the Face-ID SDK's ImageIdCardCompareRequest: compare a face image, given by URL or
// local path, with the photo on record for an ID card number and name.
package com.tencent.faceid.model;

public class ImageIdCardCompareRequest extends FaceIdRequest {

    private final String idCardNumber;
    private final String idCardName;
    private final String imageUrl;
    private final String imagePath;

    public ImageIdCardCompareRequest(String bucket, String idCardNumber, String idCardName,
                                     String imageUrl, String imagePath, String seq, String sign) {
        super(bucket, seq, sign);
        this.idCardNumber = idCardNumber;
        this.idCardName = idCardName;
        this.imageUrl = imageUrl;
        this.imagePath = imagePath;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }
}
