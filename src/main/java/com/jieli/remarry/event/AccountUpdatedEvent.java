package com.jieli.remarry.event;

/**
 * 账户资料已更新事件：我的资料（昵称、头像、VIP）从服务器载入并写入 AccountManager 后发出
 */
public class AccountUpdatedEvent {
}
