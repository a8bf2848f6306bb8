/*
 * Covers the settings screen's own rows, with the backend running and a fresh logged-in account in
 * each test. ImManager.disconnectAll runs before the login and after each test, so the logout test
 * sees only the messaging account that its own login connected. Rows inside the screen push
 * fragments, which are read with SettingsRun.top; the push settings and about rows start
 * activities, which are read with AndroidHost.nextStarted. The cache test writes files into the
 * image and voice caches before opening the screen, so the size shown includes them.
 */
package com.jieli.remarry.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.settings.notify.UserDataPrefs;
import com.jieli.remarry.ui.register_login.module_login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The settings screen: each row opens its screen, clearing the cache runs in the background and
 * reports back, and logout ends the session and returns to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        ImManager.disconnectAll();
        assertNull(SettingsRun.logIn(SettingsRun.newAccount(), SettingsRun.PASSWORD));
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
        ImManager.disconnectAll();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingsActivity settings = SettingsRun.openSettings();
        assertTrue(SettingsRun.top(settings) instanceof SettingsFragment);
        // The title text tells which page is shown, alongside the fragment type.
        assertTrue(AndroidHost.visibleTexts(settings).contains("设置"));

        SettingsRun.tap(settings, R.id.item_modify_phone);
        assertTrue(SettingsRun.top(settings) instanceof ModifyPhoneStep1Fragment);
        assertTrue(AndroidHost.visibleTexts(settings).contains("更换手机号"));
        // Back pops step 1 and returns to the settings fragment and its title.
        settings.onBackPressed();
        assertTrue(SettingsRun.top(settings) instanceof SettingsFragment);
        assertTrue(AndroidHost.visibleTexts(settings).contains("设置"));

        SettingsRun.tap(settings, R.id.item_modify_password);
        assertTrue(SettingsRun.top(settings) instanceof ModifyPasswordStep1Fragment);
        settings.onBackPressed();

        SettingsRun.tap(settings, R.id.item_push_settings);
        // Started activities are taken from a queue in order, so each tap is checked right after
        // it.
        assertEquals(PushSettingsActivity.class.getName(), AndroidHost.nextStarted().getComponent().getClassName());
        SettingsRun.tap(settings, R.id.item_about_remarry);
        assertEquals(AboutActivity.class.getName(), AndroidHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheEmptiesBothCachesInTheBackgroundAndShowsTheNewSize() throws IOException {
        // 1 MiB of images plus 0.5 MiB of voice gives 1.5 MiB, which is shown as "1.5M".
        write(new File(ImageLoader.getInstance().getCacheDir(AndroidHost.app()), "a.jpg"), 1024 * 1024);
        write(new File(VoiceManager.getInstance().getVoiceDir(), "b.amr"), 512 * 1024);
        SettingsActivity settings = SettingsRun.openSettings();
        final TextView size = (TextView) settings.findViewById(R.id.tv_cache_size);
        assertEquals("1.5M", size.getText().toString());

        SettingsRun.tap(settings, R.id.item_clear_cache);
        assertEquals("确定要清除缓存吗？", ((TextView) SettingsRun.latestDialog().findViewById(R.id.tv_content)).getText().toString());
        SettingsRun.confirmLatestDialog();
        // Clearing runs in the background; the toast marks its end, and by then the size label
        // reads "0M".
        SettingsRun.waitFor("the cache cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "缓存已清除".equals(SettingsRun.lastToast());
            }
        });

        assertEquals("0M", size.getText().toString());
        assertFalse(new File(VoiceManager.getInstance().getVoiceDir(), "b.amr").exists());
        // The image cache folder remains but is empty, and the voice file is gone.
        assertEquals(0, ImageLoader.getInstance().getCacheDir(AndroidHost.app()).list().length);
    }

    @Test
    public void logoutEndsSessionMessagingAndAutoLoginAndReturnsToLogin() {
        // The login in setUp connected messaging, so logout has an account to end.
        assertTrue(ImManager.getAccount() != null);
        SettingsActivity settings = SettingsRun.openSettings();

        SettingsRun.tap(settings, R.id.item_logout);
        assertEquals("确定要退出登录吗？", ((TextView) SettingsRun.latestDialog().findViewById(R.id.tv_content)).getText().toString());
        SettingsRun.confirmLatestDialog();

        Intent next = AndroidHost.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout confirmation starts the login screen, finishes settings, and clears the
        // account, the messaging account and auto-login.
        assertTrue(settings.isFinishing());
        assertNull(AccountManager.getInstance().getAccount());
        assertNull(ImManager.getAccount());
        assertFalse(UserDataPrefs.getInstance().isAutoLogin());
    }

    /**
     * Creates any missing parent folders and writes the given number of zero bytes; the stream is
     * closed even if the write fails.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
