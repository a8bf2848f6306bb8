package com.jieli.remarry.event;

/**
 * 资料保存成功事件
 */
public class ProfileSavedEvent {
}
