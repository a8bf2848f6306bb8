package com.jieli.remarry.util.upload.cos;

/**
 * One event type for count progress, byte progress and batch end. ownerId selects the uploader.
 */
public class BatchEvent {

    public int ownerId;

    public boolean finished;

    public boolean progressing; //progressing 为false则上传字节进度；progressing 为true则上传文件进度

    public int completedCount; //已完成文件数

    public int totalCount; //总共文件数

    public long uploadedBytes; //已上传字节数

    public long totalBytes; //总字节数

    public String message; //消息
}
