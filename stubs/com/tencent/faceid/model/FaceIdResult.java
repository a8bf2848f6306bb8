// Stand-in for the Face-ID SDK's FaceIdResult: the service's top-level code and message.
package com.tencent.faceid.model;

public abstract class FaceIdResult {

    private final int code;
    private final String message;

    protected FaceIdResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + fields() + "}";
    }

    /** The subclass's own fields for toString, each as ", name=value". */
    protected String fields() {
        return "";
    }
}
