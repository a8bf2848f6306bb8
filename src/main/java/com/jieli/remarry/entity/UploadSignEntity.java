/*
 * Entity carrying the signature, bucket, remote path and name, plus the local path, needed for one
 * upload.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class UploadSignEntity extends BaseEntity {
    /**
     * Returns null, so this entity supplies no unique key.
     */
    @Override
    public String[] uniqueKey() {
        return null;
    }
    /**
     * 签名
     */
    public String sign;
    /**
     * 空间名
     */
    public String bucket;
    /**
     * 上传的文件路径
     */
    public String filePath;
    /**
     * 上传的文件名
     */
    public String fileName;
    /**
     * 本地文件路径
     */
    public String localPath;

}
