// Stand-in for the Face-ID SDK's GetLipLanguageResult: the digits (validate data) to read aloud.
package com.tencent.faceid.model;

public class GetLipLanguageResult extends FaceIdResult {

    private final String validateData;

    public GetLipLanguageResult(String validateData, int code, String message) {
        super(code, message);
        this.validateData = validateData;
    }

    public String getValidateData() {
        return validateData;
    }

    @Override
    protected String fields() {
        return ", validateData=" + validateData;
    }
}
