package com.jieli.remarry.event;

/**
 * 照片上传完成事件：PhotoUploadActivity 的上传（头像或照片）成功后发出
 */
public class PhotoUploadedEvent {
}
