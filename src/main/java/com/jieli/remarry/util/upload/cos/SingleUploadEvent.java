/*
 * Main-thread message for one single-file upload, matched to its uploader by ownerId.
 */
package com.jieli.remarry.util.upload.cos;

public class SingleUploadEvent {

    public int ownerId;
    public boolean finished;
    public boolean error;
    public long uploadedBytes;
    public long totalBytes;
    public String message;
}
