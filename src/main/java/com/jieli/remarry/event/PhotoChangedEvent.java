package com.jieli.remarry.event;

/**
 * 照片变更事件：资料修改中增加、移除照片或更换头像并保存成功后发出
 */
public class PhotoChangedEvent {
}
