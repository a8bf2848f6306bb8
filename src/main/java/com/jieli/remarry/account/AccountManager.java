/*
 * Keeps the signed-in user's ZAAccount in one lazily created instance, backed by serialized
 * storage in the application context. setAccount updates memory and writes to disk, while
 * getAccount returns the held copy or first loads it from disk when none is held.
 */
package com.jieli.remarry.account;

import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.util.SerializationUtil;

import java.io.IOException;

/**
 * 用户帐号信息管理
 */
public class AccountManager {
    private static AccountManager instance;
    private ZAAccount account;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * A failed save is only logged; the in-memory account is still replaced, so memory and the
     * stored copy can differ until the next successful save.
     */
    public void setAccount(ZAAccount account) {
        this.account = account;
        try {
            SerializationUtil.saveUserAccount(RemarryApplication.getAppContext(), this.account);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ZAAccount getAccount() {
        // If storage returns null the field stays null and the next call reads again; if reading
        // throws, an empty ZAAccount is used and is not saved.
        if (account == null) {
            try {
                Object o = SerializationUtil.readUserAccount(RemarryApplication.getAppContext());
                if (o != null) {
                    this.account = (ZAAccount) o;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.account = new ZAAccount();
            }
        }
        return account;
    }
}
