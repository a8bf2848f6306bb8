// Stand-in for the Face-ID SDK's GetLipLanguageRequest: asks for the digits to read aloud.
package com.tencent.faceid.model;

public class GetLipLanguageRequest extends FaceIdRequest {

    public GetLipLanguageRequest(String bucket, String seq, String sign) {
        super(bucket, seq, sign);
    }
}
