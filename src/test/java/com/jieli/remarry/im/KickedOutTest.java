/*
 * Drives the kicked-out flow end to end under Robolectric. A man messages a woman, she opens the
 * app, and then a login of her account on another device takes over the session. Switching to the
 * message tab makes a server call; the looper is run until the notice dialog shows, its text is
 * checked, and its confirm button is tapped. The test then checks that the login screen was
 * requested, that IM, account and auto-login state are cleared, and that the main screen is
 * finishing. tearDown destroys every started activity and disconnects IM.
 */
package com.jieli.remarry.im;

import static com.jieli.remarry.ui.message.ChatMembers.message;
import static com.jieli.remarry.ui.message.ChatMembers.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.dialog.OtherDeviceLoginDialog;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.message.ChatMembers;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Kicked out: when the account logs in on another device, the app's next call to the server ends
 * in the notice, whose button logs out (instant messaging too) and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KickedOutTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
        ImManager.disconnectAll();
    }

    @Test
    public void aLoginElsewhereShowsTheNoticeAndItsButtonLogsOutToTheLoginScreen() {
        ChatMembers him = ChatMembers.make(0, "老王", false);
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        // His message gives her a chat, so the message tab has a user to ask the server about.
        message(him, her, "你好");
        MainActivity main = her.openApp();
        assertTrue(ImHelper.isLogin);

        // The object is not kept. Making it is the step that logs her account in on the other
        // device.
        new ChatMembers.OtherDevice(her);
        // The message tab asks the server for the users of its chats.
        main.findViewById(R.id.tab_message_rb).performClick();
        // Polls the latest dialog for up to 5 s while the looper runs, until the notice is both
        // created and showing.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof OtherDeviceLoginDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 5000));
        Dialog notice = ShadowDialog.getLatestDialog();
        viewWithText(notice.getWindow().getDecorView(), "你的账号已在其他设备登录，请重新登录");

        notice.findViewById(R.id.btn_confirm).performClick();
        assertFalse(notice.isShowing());
        Intent next = AndroidHost.nextStarted();
        // The app may ask for other screens before the login screen, so they are skipped. If none
        // is the login screen, next ends up null and the assertion below fails.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = AndroidHost.nextStarted();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out must also leave IM, clear both stored accounts and turn auto-login off.
        assertFalse(ImHelper.isLogin);
        assertNull(ImManager.getAccount());
        assertNull(AccountManager.getInstance().getAccount());
        assertFalse(UserDataPrefs.getInstance().isAutoLogin());
        assertTrue(main.isFinishing());
    }
}
