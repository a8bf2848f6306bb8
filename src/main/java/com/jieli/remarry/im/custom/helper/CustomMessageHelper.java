/*
 * Static helpers that compare an account with the logged-in IM account from ImManager, test for
 * the system-account suffix, and read or write one key of a message's local extension map. The
 * Extra methods only forward to the Extension ones.
 */
package com.jieli.remarry.im.custom.helper;

import com.jieli.remarry.im.ImManager;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义消息辅助类：判断消息的发送方，读写消息的本地扩展字段。
 */
public class CustomMessageHelper {

    /**
     * 系统账号（系统通知用的账号）的后缀
     */
    private static final String SYSTEM_ACCOUNT_SUFFIX = "@system.example";

    /**
     * 是否是当前登录的 IM 账号
     */
    public static boolean isSelfAccount(String account) {
        // Null never matches, so a null account counts as not self.
        return account != null && account.equals(ImManager.getAccount());
    }

    /**
     * 是否是对方（不是当前登录的账号）
     */
    public static boolean isPeerAccount(String account) {
        // True for null, since isSelfAccount(null) is false.
        return !isSelfAccount(account);
    }

    public static boolean isSystemAccount(String account) {
        return account != null && account.endsWith(SYSTEM_ACCOUNT_SUFFIX);
    }

    /**
     * 读本地扩展字段，没有时为 null
     */
    public static Object getExtension(IMMessage msg, String key) {
        Map<String, Object> extension = msg.getLocalExtension();
        return extension == null ? null : extension.get(key);
    }

    /**
     * 写本地扩展字段。只改内存中的消息，要保存需再调 ImManager.updateMessage
     */
    public static void putExtension(IMMessage msg, String key, Object value) {
        Map<String, Object> extension = msg.getLocalExtension();
        // With no map yet, a new one is made; in both cases the map holding the new entry is set
        // back on the message.
        if (extension == null) {
            extension = new HashMap<>();
        }
        extension.put(key, value);
        msg.setLocalExtension(extension);
    }

    /**
     * 同 getExtension
     */
    public static Object getExtra(IMMessage msg, String key) {
        return getExtension(msg, key);
    }

    /**
     * 同 putExtension
     */
    public static void putExtra(IMMessage msg, String key, Object value) {
        putExtension(msg, key, value);
    }
}
