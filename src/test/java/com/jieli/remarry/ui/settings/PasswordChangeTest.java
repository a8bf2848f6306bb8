/*
 * Drives the change-password flow of the settings screen under Robolectric, with a fresh account
 * logged in through SettingsRun. Step 1 is a fragment that sends the old password to the backend;
 * once it is accepted, the top fragment becomes ModifyPasswordStep2Fragment. The helpers always
 * act on the top fragment's view. Step 2 checks the new password on the screen, and on success the
 * app starts LoginActivity, keeping the phone and clearing the stored password. SettingsRun.logIn
 * returns null on success or the refusal text, which is how the tests tell which password the
 * backend now accepts.
 */
package com.jieli.remarry.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Change password from the settings screen: the old password is checked by the backend, then the
 * new one is set under the screen's password rules; the next login needs the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    private String phone;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        phone = SettingsRun.newAccount();
        // The login has to succeed before settings can open.
        assertNull(SettingsRun.logIn(phone, SettingsRun.PASSWORD));
        settings = SettingsRun.openSettings();
        SettingsRun.tap(settings, R.id.item_modify_password);
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /** Types the old password on step 1 and waits for the backend's answer. */
    private void checkOldPassword(String password) {
        // Both steps live in the settings activity, so fields are found under the current top
        // fragment's view.
        View step1 = SettingsRun.topView(settings);
        SettingsRun.type(step1, R.id.edt_old_password, password);
        SettingsRun.tap(step1, R.id.btn_next_step);
        SettingsRun.waitForLoading();
    }

    /** Types the new password and its confirmation (confirmation first, so the new field's error clears). */
    private static void enter(View step2, String password, String confirm) {
        SettingsRun.type(step2, R.id.edt_new_password_confirm, confirm);
        SettingsRun.type(step2, R.id.edt_new_password, password);
        SettingsRun.tap(step2, R.id.btn_ok);
    }

    @Test
    public void wrongOldPasswordIsRefusedThenTheNewPasswordIsSetAndNeededForTheNextLogin() {
        checkOldPassword("secret999");
        // A wrong old password keeps step 1 on top and flags its field.
        assertTrue(SettingsRun.top(settings) instanceof ModifyPasswordStep1Fragment);
        assertEquals("原密码错误", SettingsRun.error(settings, R.id.edt_old_password));

        checkOldPassword(SettingsRun.PASSWORD);
        assertTrue(SettingsRun.top(settings) instanceof ModifyPasswordStep2Fragment);
        enter(SettingsRun.topView(settings), "newpass456", "newpass456");
        SettingsRun.waitFor("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "密码修改成功，请重新登录".equals(SettingsRun.lastToast());
            }
        });

        // Success starts the login screen, keeps the phone, clears the stored password, and the
        // backend now refuses the old password and accepts newpass456.
        Intent next = AndroidHost.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, UserDataPrefs.getInstance().getPhoneNum());
        assertEquals("", UserDataPrefs.getInstance().getPassword());
        assertEquals("密码错误，请重新输入", SettingsRun.logIn(phone, SettingsRun.PASSWORD));
        assertNull(SettingsRun.logIn(phone, "newpass456"));
    }

    @Test
    public void newPasswordRules() {
        checkOldPassword(SettingsRun.PASSWORD);
        View step2 = SettingsRun.topView(settings);

        // Eight characters fail here, although FormValidator allows 6-20 on the login and register
        // screens; this screen asks for 9-20.
        enter(step2, "abc1234x", "abc1234x");
        assertEquals("密码长度为9-20位", SettingsRun.error(step2, R.id.edt_new_password));
        // letters only or digits only need 13 characters at least
        enter(step2, "abcdefghijkl", "abcdefghijkl");
        assertEquals("新密码不能是纯数字或纯字母", SettingsRun.error(step2, R.id.edt_new_password));
        enter(step2, "123456789012", "123456789012");
        assertEquals("新密码不能是纯数字或纯字母", SettingsRun.error(step2, R.id.edt_new_password));
        // The old password itself is refused, even though it passes the other rules.
        enter(step2, SettingsRun.PASSWORD, SettingsRun.PASSWORD);
        assertEquals("新密码不能与旧密码相同", SettingsRun.error(step2, R.id.edt_new_password));
        // A space or Chinese characters are refused, as in the containsIllegalChar cases.
        enter(step2, "secret 4567", "secret 4567");
        assertEquals("密码不能包含非法字符", SettingsRun.error(step2, R.id.edt_new_password));
        enter(step2, "密码secret456", "密码secret456");
        assertEquals("密码不能包含非法字符", SettingsRun.error(step2, R.id.edt_new_password));

        // a 13-digit password passes; only the confirmation differs
        enter(step2, "1234567890123", "1234567890124");
        assertNull(SettingsRun.error(step2, R.id.edt_new_password));
        assertEquals("两次输入的密码不一致", SettingsRun.error(step2, R.id.edt_new_password_confirm));

        // After the refusals nothing has started, and the stored password is still the old one.
        AndroidHost.runFor(300);
        assertNull(AndroidHost.nextStarted());
        assertEquals(SettingsRun.PASSWORD, UserDataPrefs.getInstance().getPassword());
    }
}
