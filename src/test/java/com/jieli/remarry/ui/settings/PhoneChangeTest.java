/*
 * Drives the three-step phone change of the settings screen against the running backend, through
 * the SettingsRun helpers. setUp registers and logs in a fresh account and leaves step 1 on top.
 * The tests read the captcha and SMS codes from the backend (BackendServer.lastCaptcha,
 * lastSmsCode) rather than from the screen. They then type the codes and call next, which taps and
 * waits until the top fragment changes or a new toast appears. One test follows the whole path and
 * checks both logins afterwards; the other makes one mistake per step and checks its message and
 * that the step stays on top.
 */
package com.jieli.remarry.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Change phone from the settings screen: the old phone with the captcha picture's code, the new
 * phone, then the SMS code sent to it; the next login uses the new number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeTest {

    /**
     * Registered phone of the account that setUp logs in; step 1 expects it as the old phone.
     */
    private String phone;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // The backend must run before newAccount can register through it.
        AndroidHost.startBackend();
        phone = SettingsRun.newAccount();
        // logIn returns null on success, so a failed login stops the test here.
        assertNull(SettingsRun.logIn(phone, SettingsRun.PASSWORD));
        settings = SettingsRun.openSettings();
        // The row tap pushes step 1, so every test begins with that fragment on top.
        SettingsRun.tap(settings, R.id.item_modify_phone);
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /** Waits until step 1 shows a captcha picture newer than the given code; returns its code. */
    private String waitForCaptcha(final String before) {
        // The step view is taken once, because the same view stays on top while its picture
        // reloads.
        final View step1 = SettingsRun.topView(settings);
        // Passes only when the picture is visible, has a drawable, and the backend has issued a
        // captcha that differs from before. With before null, any issued captcha passes; with the
        // old code, it waits for the new picture instead of returning the stale code. The wait
        // fails after 10 s.
        SettingsRun.waitFor("the captcha picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView picture = (ImageView) step1.findViewById(R.id.iv_code);
                return picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null
                        && BackendServer.lastCaptcha() != null && !BackendServer.lastCaptcha().equals(before);
            }
        });
        // The code comes from the backend's record, not from the picture.
        return BackendServer.lastCaptcha();
    }

    /** Taps next on the top step and waits until another step is on top or a toast comes. */
    private void next(int buttonId) {
        // The top fragment and the last toast are taken before the tap, so the wait below can tell
        // that an answer has arrived.
        final Object step = SettingsRun.top(settings);
        final String toast = SettingsRun.lastToast();
        SettingsRun.tap(SettingsRun.topView(settings), buttonId);
        SettingsRun.waitFor("the backend's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks compare by reference, so any other fragment object or toast string
                // object ends the wait.
                return SettingsRun.top(settings) != step || SettingsRun.lastToast() != toast;
            }
        });
    }

    /**
     * Types the digits into the last EditText child of the code box, as one key-down and key-up
     * pair per digit. The text must hold only digits, and the box must contain an EditText;
     * otherwise entry stays null.
     */
    private static void typeCode(View step3, String digits) {
        ViewGroup boxes = (ViewGroup) step3.findViewById(R.id.code_fill_view);
        EditText entry = null;
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) entry = (EditText) boxes.getChildAt(i);
        }
        entry.requestFocus();
        for (char c : digits.toCharArray()) {
            // The key code is KEYCODE_0 plus the digit, e.g. '7' gives KEYCODE_0 + 7, which is
            // KEYCODE_7.
            entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
            entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (c - '0')));
        }
    }

    @Test
    public void captchaOldPhoneAndSmsCodeChangeThePhoneForTheNextLogin() {
        // null accepts whichever captcha the backend issued first.
        String captcha = waitForCaptcha(null);
        View step1 = SettingsRun.topView(settings);
        SettingsRun.type(step1, R.id.edt_old_phone, phone);
        SettingsRun.type(step1, R.id.edt_code, captcha);
        next(R.id.btn_next_step);
        assertTrue(SettingsRun.top(settings) instanceof ModifyPhoneStep2Fragment);

        String newPhone = AndroidHost.newPhone();
        SettingsRun.type(SettingsRun.topView(settings), R.id.edt_new_phone, newPhone);
        next(R.id.btn_next_step);
        assertTrue(SettingsRun.top(settings) instanceof ModifyPhoneStep3Fragment);
        View step3 = SettingsRun.topView(settings);
        // Step 3 shows the number that the SMS code went to.
        assertEquals(newPhone, ((TextView) step3.findViewById(R.id.phone_num_text_view)).getText().toString());

        typeCode(step3, BackendServer.lastSmsCode(newPhone));
        next(R.id.btn_ok);
        assertEquals("手机号更换成功", SettingsRun.lastToast());
        assertTrue(SettingsRun.top(settings) instanceof SettingsFragment);

        // The old number is now unregistered, and the new number logs in with the unchanged
        // password.
        assertEquals("该手机号未注册", SettingsRun.logIn(phone, SettingsRun.PASSWORD));
        assertNull(SettingsRun.logIn(newPhone, SettingsRun.PASSWORD));
    }

    @Test
    public void eachMistakeGetsItsMessageAndKeepsTheStep() {
        String captcha = waitForCaptcha(null);
        View step1 = SettingsRun.topView(settings);
        // Ten digits are rejected on the screen with a field error and no backend call, so a plain
        // tap is used: next would wait for a change that never comes.
        SettingsRun.type(step1, R.id.edt_old_phone, "1381234567");
        SettingsRun.type(step1, R.id.edt_code, captcha);
        SettingsRun.tap(step1, R.id.btn_next_step);
        assertEquals("请输入正确的手机号", SettingsRun.error(step1, R.id.edt_old_phone));

        SettingsRun.type(step1, R.id.edt_old_phone, phone);
        // A wrong captcha that differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        SettingsRun.type(step1, R.id.edt_code, captcha.equals("0000") ? "1111" : "0000");
        next(R.id.btn_next_step);
        assertEquals("图片验证码错误", SettingsRun.lastToast());
        assertTrue(SettingsRun.top(settings) instanceof ModifyPhoneStep1Fragment);

        // a tap on the picture brings a new one
        SettingsRun.tap(step1, R.id.iv_code);
        captcha = waitForCaptcha(captcha);
        // A phone that is registered but belongs to a different account.
        SettingsRun.type(step1, R.id.edt_old_phone, SettingsRun.newAccount());
        SettingsRun.type(step1, R.id.edt_code, captcha);
        next(R.id.btn_next_step);
        assertEquals("手机号与当前账号不符", SettingsRun.lastToast());

        SettingsRun.tap(step1, R.id.iv_code);
        captcha = waitForCaptcha(captcha);
        SettingsRun.type(step1, R.id.edt_old_phone, phone);
        SettingsRun.type(step1, R.id.edt_code, captcha);
        next(R.id.btn_next_step);
        View step2 = SettingsRun.topView(settings);
        // newAccount registers this phone, so the backend refuses it as the new number.
        SettingsRun.type(step2, R.id.edt_new_phone, SettingsRun.newAccount());
        next(R.id.btn_next_step);
        assertEquals("该手机号已注册", SettingsRun.lastToast());
        assertTrue(SettingsRun.top(settings) instanceof ModifyPhoneStep2Fragment);

        String newPhone = AndroidHost.newPhone();
        // step2 is still the top view, since the failed step stays.
        SettingsRun.type(step2, R.id.edt_new_phone, newPhone);
        next(R.id.btn_next_step);
        View step3 = SettingsRun.topView(settings);
        String code = BackendServer.lastSmsCode(newPhone);
        // The same trick as the captcha: "111111" if the real code is "000000", otherwise
        // "000000".
        typeCode(step3, code.equals("000000") ? "111111" : "000000");
        next(R.id.btn_ok);
        assertEquals("验证码错误", SettingsRun.lastToast());
        assertTrue(SettingsRun.top(settings) instanceof ModifyPhoneStep3Fragment);
        // The rejected code left the change undone, so the new phone is still unregistered.
        assertEquals("该手机号未注册", SettingsRun.logIn(newPhone, SettingsRun.PASSWORD));
    }
}
