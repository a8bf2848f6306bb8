// Stand-in for the Face-ID sample code's VideoId: one call checking a video of the user reading
// the digits (validateData) against an ID card number and name. send() blocks; a refused or
// failed call is thrown as an IllegalStateException.
package com.tencent.face.samples;

import com.tencent.faceid.FaceIdClient;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoIdCardIdentityResult;

public class VideoId {

    private final FaceIdClient client;
    private final VideoIdCardIdentityRequest request;

    public VideoId(FaceIdClient client, String bucket, String validateData, String videoPath,
                   String idCardNumber, String idCardName, String seq, String sign) {
        this.client = client;
        this.request = new VideoIdCardIdentityRequest(bucket, validateData, videoPath,
                idCardNumber, idCardName, seq, sign);
    }

    public VideoIdCardIdentityResult send() {
        VideoIdCardIdentityResult result;
        try {
            result = client.videoIdCardIdentity(request);
        } catch (ClientException | ServerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (result == null) {
            throw new IllegalStateException("video identity request gave no result");
        }
        return result;
    }
}
