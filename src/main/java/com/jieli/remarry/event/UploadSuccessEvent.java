package com.jieli.remarry.event;

/**
 * 照片上传成功事件：BasePhotoFragment 的上传成功后发出
 */
public class UploadSuccessEvent {
}
