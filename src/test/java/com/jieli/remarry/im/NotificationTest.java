/*
 * Checks when the app shows a chat or custom IM notification and what tapping it opens. Each test
 * starts the local backend and takes Robolectric's shadow of the system NotificationManager, so
 * the assertions count what the app posted. Tests drive two ChatMembers accounts, and only the
 * receiving one opens the app. Order matters in the first test: the quiet hours must be saved on
 * the backend and loaded into PushSettingsPrefs before the first message arrives. Teardown
 * destroys started activities and disconnects IM so the next test starts with neither.
 */
package com.jieli.remarry.im;

import static com.jieli.remarry.ui.message.ChatMembers.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ReportService;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.jieli.remarry.ui.message.ChatDetailActivity;
import com.jieli.remarry.ui.message.ChatMembers;
import com.jieli.remarry.ui.settings.PushSettingsActivity;
import com.netease.nimlib.server.NimServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Notifications from the app's start: a message from another account is held back inside the
 * account's quiet hours and shown outside them; tapping a notification opens the main screen on the
 * tab its data names (messages, or opinions for a praise).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Shadow of the notification manager, set again in setUp for each test; every count and
     * content check reads it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        notifications = shadowOf((NotificationManager) AndroidHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
        // Leaves no IM connection open for the following test.
        ImManager.disconnectAll();
    }

    @Test
    public void aMessageWaitsOutTheQuietHoursAndItsNotificationOpensTheMessageTab() {
        ChatMembers him = ChatMembers.make(0, "老王", false);
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        // Her quiet hours, as the push settings screen saves them: this hour and the next, on.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        // The window runs from the current GMT+8 hour to two hours later modulo 24, so the current
        // time is inside it even across midnight: at hour 23 it saves "23:00" to "01:00"; the last
        // argument 1 is the switched-on status.
        ZAResponse saved = RetrofitClient.create(AndroidHost.app(), ReportService.class)
                .maskPush(String.format("%02d:00", hour), String.format("%02d:00", (hour + 2) % 24), 1)
                .toBlocking().single();
        // The server's error message becomes the assertion message if saving failed.
        assertFalse(saved.errorMessage, saved.isError);

        her.openApp();
        // Polls for up to 5000 ms until the app has loaded the saved setting after start; a
        // message sent before that could be shown even inside the window.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PushSettingsPrefs.getInstance().isNoDisturbEnabled();
            }
        }, 5000));
        message(him, her, "在吗");
        AndroidHost.runFor(100);
        // No notification after 100 ms means the message was held back, not merely late.
        assertEquals(0, notifications.size());

        // She turns the quiet hours off on the push settings screen.
        PushSettingsActivity settings = (PushSettingsActivity) AndroidHost.start(
                new Intent(AndroidHost.app(), PushSettingsActivity.class));
        ((CheckBox) settings.findViewById(R.id.cb_push_settings)).performClick();
        // Gives the checkbox's change time to take effect before the next message.
        AndroidHost.runFor(100);
        message(him, her, "睡了吗");
        AndroidHost.runFor(100);
        // Exactly one: the held message is not posted later alongside the new one.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        // Content text is the sender's display name, a colon and a space, then the message text.
        assertEquals("老王: 睡了吗", shadowOf(shown).getContentText().toString());

        MainActivity opened = open(shown);
        // Index 2 is the message tab.
        assertEquals(2, opened.getSelectedIndex());
        assertTrue(waitForText(opened, "老王"));

        // Opening his chat takes his notification away.
        RecyclerView contacts = (RecyclerView) opened.findViewById(R.id.rv_user);
        // rowOf finds the list row holding the view that shows his name, and clicking that row
        // opens his chat.
        ChatMembers.rowOf(ChatMembers.viewWithText(contacts, "老王"), contacts).performClick();
        ChatDetailActivity chat = (ChatDetailActivity) AndroidHost.follow(ChatDetailActivity.class, 5000);
        assertTrue(ChatMembers.waitForText(chat, "睡了吗", 5000));
        // The count drops to zero once his chat is showing his message.
        assertEquals(0, notifications.size());
    }

    @Test
    public void customNotificationsOpenTheTabOfTheirType() {
        ChatMembers him = ChatMembers.make(0, "老王", false);
        ChatMembers her = ChatMembers.make(1, "小芳", true);
        her.openApp();

        // A visit: the server's notice (type 3002) opens the message tab, where the visitors are.
        new ChatMembers.OtherDevice(him).post("chat/visit.do", "toUid", String.valueOf(her.uid));
        // The visit is posted from his other device, so the notification arrives asynchronously;
        // wait up to 5000 ms for it.
        assertTrue(AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() == 1;
            }
        }, 5000));
        assertEquals("老王看了你的资料", shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString());
        // Tapping the visit notice selects tab 2.
        assertEquals(2, open(notifications.getAllNotifications().get(0)).getSelectedIndex());

        // A praise of her opinion (type 3001) opens the opinion tab.
        NimServer.sendCustomNotification("10000@system.example", her.accId, "{\"type\":3001}", "有人赞了你的观点");
        // The system notice is delivered directly by the IM server, so 100 ms is allowed for it to
        // be posted.
        AndroidHost.runFor(100);
        // The first entry is read again and must now carry the praise text.
        Notification praise = notifications.getAllNotifications().get(0);
        assertEquals("有人赞了你的观点", shadowOf(praise).getContentText().toString());
        // Index 1 is the opinion tab.
        assertEquals(1, open(praise).getSelectedIndex());
    }

    /** Taps the notification: the system starts what its content intent names. */
    private static MainActivity open(Notification notification) {
        // The shadow's saved intent is the one the system would start on a tap; it must name
        // MainActivity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = (MainActivity) AndroidHost.start(intent);
        // Gives MainActivity time to handle the intent and select its tab before the caller reads
        // the index.
        AndroidHost.runFor(100);
        return main;
    }

    private static boolean waitForText(MainActivity main, String text) {
        return ChatMembers.waitForText(main, text, 5000);
    }
}
