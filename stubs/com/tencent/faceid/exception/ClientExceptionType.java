// Stand-in for the Face-ID SDK's ClientExceptionType: what went wrong before a request was sent.
package com.tencent.faceid.exception;

public enum ClientExceptionType {
    REQUEST_PARA_ERROR(-1, "request parameters are missing or wrong"),
    HTTP_REQUEST_JSON_EXCEPTION(-2, "request could not be written as JSON"),
    IMAGE_NOT_EXIST(-3, "image file does not exist"),
    VIDEO_NOT_EXIST(-4, "video file does not exist"),
    UPLOAD_FILE_TOO_LARGE(-5, "upload file is too large");

    private final int code;
    private final String message;

    ClientExceptionType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
