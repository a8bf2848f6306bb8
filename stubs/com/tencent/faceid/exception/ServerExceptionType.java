// Stand-in for the Face-ID SDK's ServerExceptionType: what went wrong reaching the service or
// reading its answer.
package com.tencent.faceid.exception;

public enum ServerExceptionType {
    SERVER_CONNECT_FAILED(-101, "could not connect to the server"),
    HTTP_BODY_READ_ERROR(-102, "response body could not be read"),
    HTTP_BODY_PARA_NOT_EXIST(-103, "response body lacks a required field");

    private final int code;
    private final String message;

    ServerExceptionType(int code, String message) {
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
