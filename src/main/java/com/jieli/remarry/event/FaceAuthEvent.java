package com.jieli.remarry.event;

/**
 * 人脸认证结果事件
 */
public class FaceAuthEvent {
    /**
     * A success carries no details; a failure carries the server's code, its reason text and the
     * face checks still left.
     */
    private boolean success;
    private String errorCode;
    private String message;
    private int remindCount;

    public FaceAuthEvent(boolean success) {
        this.success = success;
    }

    public FaceAuthEvent(boolean success, String errorCode, String message, int remindCount) {
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
        this.remindCount = remindCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getRemindCount() {
        return remindCount;
    }
}
