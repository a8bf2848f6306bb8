/*
 * Drives the login screen under Robolectric against a BackendServer started in setUp, with an
 * account registered as secret12 and nickname 小丽. One test logs in and checks what success leaves
 * behind: credentials and auto-login in UserDataPrefs, the account in AccountManager, a messaging
 * account in ImManager, and MainActivity started. The other test goes through each refusal from
 * the screen and from the backend, then checks that none of that happened. ImManager.disconnectAll
 * runs before and after each test, so a messaging account left by one test cannot decide the
 * ImManager checks of the next.
 */
package com.jieli.remarry.ui.register_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login job: phone and password on the login screen; success keeps the credentials for the
 * next start, logs in to messaging and opens the main screen; each mistake gets its message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private String phone;
    private Activity login;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        ImManager.disconnectAll();
        phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, "secret12", 1, "小丽");
        login = AndroidHost.start(new Intent(AndroidHost.app(), LoginActivity.class));
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
        ImManager.disconnectAll();
    }

    /**
     * Screen.tap fails on a disabled button, so both fields have to enable login_btn before the
     * tap.
     */
    private void logIn(String phoneNo, String password) {
        Screen.type(login, R.id.phone_edit_text_view, phoneNo);
        Screen.type(login, R.id.password_edit_text_view, password);
        Screen.tap(login, R.id.login_btn);
    }

    @Test
    public void rightPasswordKeepsCredentialsLogsInToMessagingAndOpensMain() {
        logIn(phone, "secret12");
        // Waits up to 10000 ms for MainActivity, before any of the state checks below.
        AndroidHost.follow(MainActivity.class, 10000);

        assertTrue(login.isFinishing());
        assertEquals(phone, UserDataPrefs.getInstance().getPhoneNum());
        assertEquals("secret12", UserDataPrefs.getInstance().getPassword());
        assertTrue(UserDataPrefs.getInstance().isAutoLogin());
        assertEquals("小丽", AccountManager.getInstance().getAccount().nickName);
        assertNotNull(ImManager.getAccount());
        // the next login screen comes up with the kept credentials, ready to tap
        assertTrue(AndroidHost.start(new Intent(AndroidHost.app(), LoginActivity.class))
                .findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void eachMistakeGetsItsMessageAndNothingIsKept() {
        // untouched fields: nothing to tap
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());

        // A password alone leaves the button disabled; the phone is needed too.
        Screen.type(login, R.id.password_edit_text_view, "secret12");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());

        // Ten digits fail the screen's phone check, so the error is there without waiting for the
        // backend.
        logIn("1381234567", "secret12");
        assertEquals("请输入正确的手机号", Screen.error(login, R.id.phone_edit_text_view));

        // With a valid phone and a 5-character password, the phone error clears and only the
        // password field is flagged.
        logIn(phone, "abc12");
        assertNull(Screen.error(login, R.id.phone_edit_text_view));
        assertEquals("请输入6-20位密码", Screen.error(login, R.id.password_edit_text_view));

        // This refusal and the next come from the backend, hence the waits: a wrong password is
        // flagged on the password field, and an unknown number on the phone field.
        logIn(phone, "secret99");
        Screen.waitUntil("the refusal", () -> Screen.error(login, R.id.password_edit_text_view) != null);
        assertEquals("密码错误，请重新输入", Screen.error(login, R.id.password_edit_text_view));

        logIn(AndroidHost.newPhone(), "secret12");
        Screen.waitUntil("the refusal", () -> Screen.error(login, R.id.phone_edit_text_view) != null);
        assertEquals("该手机号未注册", Screen.error(login, R.id.phone_edit_text_view));

        // After 200 ms for stray work, no screen has started, nothing is saved, there is no
        // messaging account and the latest dialog is not showing.
        AndroidHost.runFor(200);
        assertNull(AndroidHost.nextStarted());
        assertFalse(login.isFinishing());
        assertEquals("", UserDataPrefs.getInstance().getPhoneNum());
        assertFalse(UserDataPrefs.getInstance().isAutoLogin());
        assertNull(ImManager.getAccount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
