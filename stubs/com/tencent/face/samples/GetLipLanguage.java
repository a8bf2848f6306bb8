// Stand-in for the Face-ID sample code's GetLipLanguage: one call for the digits the user reads
// aloud. send() blocks; a refused or failed call is thrown as an IllegalStateException.
package com.tencent.face.samples;

import com.tencent.faceid.FaceIdClient;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.GetLipLanguageResult;

public class GetLipLanguage {

    private final FaceIdClient client;
    private final GetLipLanguageRequest request;

    public GetLipLanguage(FaceIdClient client, String bucket, String seq, String sign) {
        this.client = client;
        this.request = new GetLipLanguageRequest(bucket, seq, sign);
    }

    public GetLipLanguageResult send() {
        GetLipLanguageResult result;
        try {
            result = client.getLipLanguage(request);
        } catch (ClientException | ServerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (result == null) {
            throw new IllegalStateException("lip language request gave no result");
        }
        return result;
    }
}
