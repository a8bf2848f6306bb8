package com.jieli.remarry.event;

/**
 * 账户资料（认证状态）已保存事件：认证状态变更并写入 AccountManager 后发出
 */
public class AccountChangedEvent {
}
