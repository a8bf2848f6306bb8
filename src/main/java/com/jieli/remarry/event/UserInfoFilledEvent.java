package com.jieli.remarry.event;

/**
 * 个人资料填写完成事件
 */
public class UserInfoFilledEvent {
}
