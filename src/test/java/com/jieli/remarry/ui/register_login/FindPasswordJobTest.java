/*
 * Drives the find-password screen under Robolectric as a person would, against a BackendServer
 * started in setUp. Each test first registers an account with the password oldpass1, opens the
 * login screen and taps its forgotten-password link to reach FindPasswordActivity. reachStep2
 * waits for the captcha picture, sends the phone with the code BackendServer last issued, and
 * waits for the SMS code boxes. From there the tests go on with codes read back from
 * BackendServer. Success is checked on the screen and by logging in afterwards, either through the
 * login screen or through LoginService directly.
 */
package com.jieli.remarry.ui.register_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.register_login.module_findpassword.FindPasswordActivity;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/**
 * The find-password job, opened from the login screen: phone and the captcha picture's code, the
 * SMS code, then the new password twice; afterwards only the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordJobTest {

    /**
     * A number from AndroidHost.newPhone, registered in setUp; the helpers send it on step 1.
     */
    private String phone;
    /**
     * Kept open behind the find screen, because the first test comes back to it to try the old and
     * the new password.
     */
    private Activity login;
    /**
     * The find-password screen that every helper and test reads its views from.
     */
    private Activity find;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        phone = AndroidHost.newPhone();
        // Registered with oldpass1 so the tests can show whether that password still works
        // afterwards.
        AndroidHost.registerAccount(phone, "oldpass1", 0, "老李");
        login = AndroidHost.start(new Intent(AndroidHost.app(), LoginActivity.class));
        // Reached the way a person would, through the link on the login screen; follow then waits
        // up to 5000 ms for FindPasswordActivity to start.
        Screen.tap(login, R.id.forget_password_tv);
        find = AndroidHost.follow(FindPasswordActivity.class, 5000);
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /**
     * Counts the captcha as shown only when the picture is visible, has an image loaded and the
     * tip view is gone, so a hidden or empty picture does not count.
     */
    private boolean captchaShown() {
        ImageView picture = (ImageView) find.findViewById(R.id.random_code_view);
        return picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null
                && find.findViewById(R.id.code_tips_view).getVisibility() == View.GONE;
    }

    /**
     * Screen.tap fails the test on a disabled button, so find_btn has to be enabled once both
     * fields are typed.
     */
    private void sendWithCaptcha(String phoneNo, String captcha) {
        Screen.type(find, R.id.phone_edit_text_view, phoneNo);
        Screen.type(find, R.id.code_edit_text_view, captcha);
        Screen.tap(find, R.id.find_btn);
    }

    private void reachStep2() {
        Screen.waitUntil("the captcha", this::captchaShown);
        // The code is read only after the picture shows, so lastCaptcha matches the picture now on
        // screen.
        sendWithCaptcha(phone, BackendServer.lastCaptcha());
        // findViewById returns null until step 2 puts code_fill_view in the layout.
        Screen.waitUntil("step 2", () -> find.findViewById(R.id.code_fill_view) != null);
    }

    @Test
    public void captchaAndSmsCodeLetANewPasswordBeSetThatLogsInInsteadOfTheOld() {
        reachStep2();
        assertEquals(phone, Screen.text(find, R.id.phone_num_text_view));
        // The resend countdown starts at 59 seconds as soon as the SMS code is sent.
        assertEquals("59秒后可重新获取验证码", Screen.text(find, R.id.code_send_tv));

        // Typing the code BackendServer last sent for this phone, one key at a time, is what moves
        // the screen to the new-password step.
        Screen.typeCode(find, R.id.code_fill_view, BackendServer.lastSmsCode(phone));
        Screen.waitUntil("the new password step", () -> find.findViewById(R.id.new_password_edit_text) != null);
        Screen.type(find, R.id.new_password_edit_text, "newpass12");
        Screen.type(find, R.id.confirm_password_edit_text, "newpass12");
        Screen.tap(find, R.id.finish_btn);
        // The screen finishing returns to the kept login activity, where both passwords are then
        // tried.
        Screen.waitUntil("the screen to close", find::isFinishing);
        assertEquals("新密码设置成功", Screen.lastToast());

        Screen.type(login, R.id.phone_edit_text_view, phone);
        Screen.type(login, R.id.password_edit_text_view, "oldpass1");
        Screen.tap(login, R.id.login_btn);
        Screen.waitUntil("the refusal", () -> Screen.error(login, R.id.password_edit_text_view) != null);
        assertEquals("密码错误，请重新输入", Screen.error(login, R.id.password_edit_text_view));

        Screen.type(login, R.id.password_edit_text_view, "newpass12");
        Screen.tap(login, R.id.login_btn);
        // Reaching MainActivity within 10000 ms shows that the new password logs in.
        AndroidHost.follow(MainActivity.class, 10000);
    }

    @Test
    public void wrongCaptchaOrUnregisteredPhoneIsRefusedWithANewCaptcha() {
        Screen.waitUntil("the captcha", this::captchaShown);
        // A 10-digit number is refused on the phone field without any wait, so this check runs on
        // the screen before any request.
        sendWithCaptcha("1381234567", "1234");
        assertEquals("请输入正确的手机号", Screen.error(find, R.id.phone_edit_text_view));

        String first = BackendServer.lastCaptcha();
        // Picks a code that cannot match the captcha: "1111" if the captcha is "0000", otherwise
        // "0000".
        sendWithCaptcha(phone, first.equals("0000") ? "1111" : "0000");
        Screen.waitUntil("the refusal", () -> Screen.error(find, R.id.code_edit_text_view) != null);
        assertEquals("图片验证码错误", Screen.error(find, R.id.code_edit_text_view));
        // After the refusal the captcha field is emptied and a new picture is loaded.
        assertEquals("", Screen.text(find, R.id.code_edit_text_view));
        Screen.waitUntil("a new captcha", this::captchaShown);

        // A fresh number passes the screen's checks, so this refusal comes from the backend and
        // step 2 never opens.
        sendWithCaptcha(AndroidHost.newPhone(), BackendServer.lastCaptcha());
        Screen.waitUntil("the refusal", () -> Screen.error(find, R.id.phone_edit_text_view) != null);
        assertEquals("该手机号未注册", Screen.error(find, R.id.phone_edit_text_view));
        assertNull(find.findViewById(R.id.code_fill_view));
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheResentCodeLeadsOn() {
        reachStep2();
        String sent = BackendServer.lastSmsCode(phone);
        Screen.typeCode(find, R.id.code_fill_view, sent.equals("0000") ? "1111" : "0000");
        Screen.waitUntil("the refusal", () -> !Screen.text(find, R.id.code_tips_tv).isEmpty());
        assertEquals("验证码错误", Screen.text(find, R.id.code_tips_tv));
        // Unlike the register screen, this screen empties the code boxes after a wrong code.
        assertEquals("", Screen.codeTyped(find, R.id.code_fill_view));

        // Screen.tap throws on a disabled view, so the full 60 seconds have to pass before the
        // resend link can be tapped.
        Screen.passSeconds(60);
        Screen.tap(find, R.id.code_send_tv);
        // The resend has gone out once the link is disabled again for a new countdown.
        Screen.waitUntil("the countdown again", () -> !find.findViewById(R.id.code_send_tv).isEnabled());
        assertEquals("59秒后可重新获取验证码", Screen.text(find, R.id.code_send_tv));

        Screen.typeCode(find, R.id.code_fill_view, BackendServer.lastSmsCode(phone));
        Screen.waitUntil("the new password step", () -> find.findViewById(R.id.new_password_edit_text) != null);
    }

    @Test
    public void newPasswordMustHaveTheRightLengthAndBeTypedTwiceAlike() {
        reachStep2();
        Screen.typeCode(find, R.id.code_fill_view, BackendServer.lastSmsCode(phone));
        Screen.waitUntil("the new password step", () -> find.findViewById(R.id.new_password_edit_text) != null);

        // Five characters, one below the 6-20 rule, refused before anything is sent.
        Screen.type(find, R.id.new_password_edit_text, "abc12");
        Screen.type(find, R.id.confirm_password_edit_text, "abc12");
        Screen.tap(find, R.id.finish_btn);
        assertEquals("请输入6-20位密码", Screen.error(find, R.id.new_password_edit_text));

        Screen.type(find, R.id.new_password_edit_text, "newpass12");
        Screen.type(find, R.id.confirm_password_edit_text, "newpass13");
        Screen.tap(find, R.id.finish_btn);
        // The new-password error clears and only the confirmation field is flagged.
        assertNull(Screen.error(find, R.id.new_password_edit_text));
        assertEquals("两次输入的密码不一致", Screen.error(find, R.id.confirm_password_edit_text));

        // Waits 300 ms for any stray request, then checks that the screen stayed on the
        // new-password step and oldpass1 still logs in.
        AndroidHost.runFor(300);
        assertFalse(find.isFinishing());
        assertNotNull(find.findViewById(R.id.new_password_edit_text));
        assertTrue(loginWorks("oldpass1"));
    }

    /**
     * Logs in through LoginService outside the UI and blocks for the single response; true when
     * the backend reports no error.
     */
    private boolean loginWorks(String password) {
        return !com.jieli.remarry.network.retrofit.RetrofitClient.create2(AndroidHost.app(),
                com.jieli.remarry.retrofit.services.LoginService.class)
                .phoneLogin(phone, password).toBlocking().single().isError;
    }
}
