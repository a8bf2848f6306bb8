/*
 * Drives the register screen under Robolectric against a BackendServer started in setUp, which
 * also waits for the session cookie. Step 1 takes phone and password; when the backend accepts the
 * number, the SMS code boxes of step 2 open. Typing the code BackendServer last sent for that
 * phone registers the account and starts BasicProfileActivity. canLogIn then checks the outcome
 * through LoginService, so each test shows whether the account exists with that password and not
 * only what the screen displayed.
 */
package com.jieli.remarry.ui.register_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.LoginService;
import com.jieli.remarry.ui.profile.basic.BasicProfileActivity;
import com.jieli.remarry.ui.register_login.module_register.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/**
 * The register job: the phone and password of step 1, the SMS code of step 2 with its countdown
 * and resend, then the basic profile; and the refusals on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    private Activity register;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        register = AndroidHost.start(new Intent(AndroidHost.app(), RegisterActivity.class));
        // The screen's view log opens the server session; a request sent alongside it would open a
        // second one, and the cookie stored last would win.
        AndroidHost.runUntil(() -> !AndroidHost.app().getSharedPreferences("cookie", Context.MODE_PRIVATE)
                .getString("cookie", "").isEmpty(), 5000);
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    private void fillStep1(String phone, String password) {
        Screen.type(register, R.id.phone_edit_text_view, phone);
        Screen.type(register, R.id.password_edit_text_view, password);
        Screen.tap(register, R.id.next_step_btn);
    }

    /**
     * Always uses secret12, the password canLogIn later tries; step 2 counts as reached once
     * code_fill_view exists.
     */
    private void reachStep2(String phone) {
        fillStep1(phone, "secret12");
        Screen.waitUntil("step 2", () -> register.findViewById(R.id.code_fill_view) != null);
    }

    /**
     * Logs in outside the UI and blocks for the single response, so it tells whether the backend
     * holds an account with that password.
     */
    private boolean canLogIn(String phone, String password) {
        ZAResponse response = RetrofitClient.create2(AndroidHost.app(), LoginService.class)
                .phoneLogin(phone, password).toBlocking().single();
        return !response.isError;
    }

    @Test
    public void newPhoneGetsSmsCodeAndTheAccountThenGoesOnToTheBasicProfile() {
        String phone = AndroidHost.newPhone();
        reachStep2(phone);

        assertEquals(phone, Screen.text(register, R.id.phone_num_text_view));
        assertEquals("59秒后可重新获取验证码", Screen.text(register, R.id.code_send_tv));
        // The resend link stays disabled while the countdown runs.
        assertFalse(register.findViewById(R.id.code_send_tv).isEnabled());

        Screen.typeCode(register, R.id.code_fill_view, BackendServer.lastSmsCode(phone));
        Activity profile = AndroidHost.follow(BasicProfileActivity.class, 10000);

        // The profile screen receives the phone and password as intent extras.
        assertEquals(phone, profile.getIntent().getStringExtra("phone"));
        assertEquals("secret12", profile.getIntent().getStringExtra("password"));
        assertTrue(canLogIn(phone, "secret12"));
    }

    @Test
    public void registeredPhoneIsRefusedOnThePhoneFieldWithTheServersMessage() {
        String phone = AndroidHost.newPhone();
        // Registered first with another password, so a refused registration has to leave other123
        // unable to log in.
        AndroidHost.registerAccount(phone, "secret12", 0, "老王");

        fillStep1(phone, "other123");
        Screen.waitUntil("the refusal", () -> Screen.error(register, R.id.phone_edit_text_view) != null);

        assertEquals("该手机号已注册，请直接登录", Screen.error(register, R.id.phone_edit_text_view));
        // The refusal keeps the screen on step 1.
        assertNull(register.findViewById(R.id.code_fill_view));
        assertFalse(canLogIn(phone, "other123"));
    }

    @Test
    public void wrongCodeIsRefusedAndTheCodeResentAfterTheCountdownRegisters() {
        String phone = AndroidHost.newPhone();
        reachStep2(phone);
        String sent = BackendServer.lastSmsCode(phone);
        // A code that cannot be the one sent: "1111" if the sent code is "0000", otherwise "0000".
        String wrong = sent.equals("0000") ? "1111" : "0000";

        Screen.typeCode(register, R.id.code_fill_view, wrong);
        Screen.waitUntil("the refusal", () -> !Screen.text(register, R.id.code_tips_tv).isEmpty());
        assertEquals("验证码错误", Screen.text(register, R.id.code_tips_tv));
        // A wrong code starts no screen and creates no account.
        assertNull(AndroidHost.nextStarted());
        assertFalse(canLogIn(phone, "secret12"));

        // After 59 one-second ticks the countdown shows 0 and the link is still disabled; the 60th
        // tick turns it into the resend link.
        Screen.passSeconds(59);
        assertEquals("0秒后可重新获取验证码", Screen.text(register, R.id.code_send_tv));
        assertFalse(register.findViewById(R.id.code_send_tv).isEnabled());
        Screen.passSeconds(1);
        assertEquals("重新获取验证码", Screen.text(register, R.id.code_send_tv));

        // Screen.tap fails on a disabled view, so this tap works only because the countdown has
        // ended.
        Screen.tap(register, R.id.code_send_tv);
        Screen.waitUntil("the countdown again", () -> !register.findViewById(R.id.code_send_tv).isEnabled());
        assertEquals("59秒后可重新获取验证码", Screen.text(register, R.id.code_send_tv));

        // Removes the wrong digits from the boxes before the resent code is typed.
        deleteCode(wrong.length());
        Screen.typeCode(register, R.id.code_fill_view, BackendServer.lastSmsCode(phone));
        AndroidHost.follow(BasicProfileActivity.class, 10000);
        assertTrue(canLogIn(phone, "secret12"));
    }

    /**
     * Sends one DEL press and release per digit to the entry box, taken as the second child of the
     * code view, then checks that the boxes hold nothing.
     */
    private void deleteCode(int digits) {
        ViewGroup codeView = (ViewGroup) register.findViewById(R.id.code_fill_view);
        EditText entry = (EditText) codeView.getChildAt(1);
        for (int i = 0; i < digits; i++) {
            entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        assertEquals("", Screen.codeTyped(register, R.id.code_fill_view));
    }

    @Test
    public void step1ChecksPhoneAndPasswordBeforeSendingAnything() {
        String phone = AndroidHost.newPhone();
        // Empty fields leave Next disabled, and a phone alone does not enable it.
        assertFalse(register.findViewById(R.id.next_step_btn).isEnabled());
        Screen.type(register, R.id.phone_edit_text_view, phone);
        assertFalse(register.findViewById(R.id.next_step_btn).isEnabled());

        // Ten digits are refused on the screen at once, without a request.
        fillStep1("1381234567", "secret12");
        assertEquals("请输入正确的手机号", Screen.error(register, R.id.phone_edit_text_view));

        // A valid phone with a 5-character password clears the phone error and flags only the
        // password.
        fillStep1(phone, "abc12");
        assertNull(Screen.error(register, R.id.phone_edit_text_view));
        assertEquals("请输入6-20位密码", Screen.error(register, R.id.password_edit_text_view));

        // After 300 ms BackendServer still has no SMS code for the valid phone, so neither refusal
        // sent a request.
        AndroidHost.runFor(300);
        assertNull(BackendServer.lastSmsCode(phone));
        assertNull(register.findViewById(R.id.code_fill_view));
    }
}
