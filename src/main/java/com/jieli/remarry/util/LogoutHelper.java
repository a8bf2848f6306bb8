/*
 * Logs the user out: disconnects IM, clears the account, turns off auto-login, finishes the
 * activity stack and opens LoginActivity, then overwrites the stored IM login info.
 */
package com.jieli.remarry.util;

import android.content.Intent;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.ActivityStack;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import java.io.IOException;

public class LogoutHelper {
    /**
     * 移除账号信息
     * 直接退到登录页
     *
     * @param ctx 上下文
     */
    public static void logout(BaseActivity ctx) {
        // 断开所有im链接
        ImManager.disconnectAll();
        AccountManager.getInstance().setAccount(null);
        //退出登录时修改为不自动登录
        UserDataPrefs.getInstance().setAutoLogin(false);
        // The stack is finished before the login screen is started, and ctx is still used
        // afterwards to start it.
        ActivityStack.getInstance().finishAll(false);
        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivityWithAnim(intent);


        try {
            // Saving "" stores a serialized empty string rather than clearing the key, so
            // readLoginInfo then returns "" instead of null. A failure is only logged.
            SerializationUtil.saveLoginInfo(ctx, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
