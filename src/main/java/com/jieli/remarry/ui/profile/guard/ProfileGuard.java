/*
 * Decides whether a screen should send the user to finish their profile or to identity
 * verification, based on the current account.
 */
package com.jieli.remarry.ui.profile.guard;

import android.content.Context;
import android.content.Intent;

import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.ui.identify.AuthenticationActivity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;

public class ProfileGuard {
    /**
     * Starts at most one activity: the extra-profile screen when the account still needs user
     * info, otherwise the authentication screen when the identify status is 0, -1 or -3; with no
     * account, or any other status, it does nothing.
     */
    public static void redirectIfIncomplete(Context current) {
        ZAAccount account = AccountManager.getInstance().getAccount();
        if (account != null && account.needFillUserInfo) {
            current.startActivity(new Intent(current, ExtraProfileActivity.class));
        } else if (account != null && account.identify != null &&
                (account.identify.status == 0 ||
                        account.identify.status == -1 ||
                        account.identify.status == -3 )) {
            // identity verification still has to be done
            current.startActivity(new Intent(current, AuthenticationActivity.class));
        }
    }
}
