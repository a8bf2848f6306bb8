package com.jieli.remarry.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jieli.remarry.event.IndexHolder;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.netease.nimlib.server.NimServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Messages and custom notifications reach IMReceiver as the broadcasts of the messaging stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IMReceiverTest {

    private static final String ME = "rcv_me";

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // The shadow records every notification posted, so each later size() is a total since
        // setup, not a count for one message.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        ImManager.login(context, ME, "token");
        // Every test starts with no-disturb off; only the quiet-hours test turns it on.
        setQuietHours(false, 0, 8);
    }

    @After
    public void tearDown() {
        ImManager.disconnectAll();
    }

    @Test
    public void messagesFromTheChattingAccountAreNeverNotified() {
        // Only the peer whose chat is open is silenced. A second peer's message still posts a
        // notification, taking the count from 0 to 1.
        ImManager.enterChatting("rcv_peer1");
        receiveMessageFrom("rcv_peer1");
        assertEquals(0, notifications.size());

        receiveMessageFrom("rcv_peer2");
        assertEquals(1, notifications.size());
    }

    @Test
    public void quietHoursHoldBackNotificationsAlsoWhenTheyWrapPastMidnight() {
        // The receiver reads the hour in GMT+8 from the clock, so each window is set around the
        // hour read just before it, holding for that hour and the next (should the hour turn in
        // between); every window is valid (0-23) at every hour.
        int hour = hour();
        // At 10:00 the window is 10 to 12, and at 22:00 it is 22 to 0, which wraps past midnight.
        // Either way the message is held back and the count stays 0.
        setQuietHours(true, hour, (hour + 2) % 24); // plain, wrapping from 22:00 on
        receiveMessageFrom("rcv_peer3");
        assertEquals(0, notifications.size());

        hour = hour();
        // At 10:00 the window is 14 to 20, and at 15:00 it is 2 to 8. The hour falls outside it,
        // so one notification is posted (count 1).
        setQuietHours(true, hour < 12 ? 14 : 2, hour < 12 ? 20 : 8); // plain, the hour outside
        receiveMessageFrom("rcv_peer3");
        assertEquals(1, notifications.size());

        hour = hour();
        // At 00:00 the window is 23 to 2, at 01:00 it is 23 to 3, and at 05:00 it is 5 to 1. Each
        // wraps past midnight with the hour inside, so the count stays 1.
        setQuietHours(true, hour <= 1 ? 23 : hour, hour <= 1 ? hour + 2 : 1); // wrapping, the hour inside
        receiveMessageFrom("rcv_peer3");
        assertEquals(1, notifications.size());

        hour = hour();
        // At 10:00 the window is 12 to 10, which wraps and leaves out only 10 and 11. The message
        // is notified, taking the count to 2.
        setQuietHours(true, (hour + 2) % 24, hour); // all but this hour and the next
        receiveMessageFrom("rcv_peer3");
        assertEquals(2, notifications.size());

        hour = hour();
        // The same kind of window that held a message back in the first case is ignored once the
        // switch is off, so the count reaches 3.
        setQuietHours(false, hour, (hour + 2) % 24); // no-disturb off: the window does not count
        receiveMessageFrom("rcv_peer3");
        assertEquals(3, notifications.size());
    }

    private static int hour() {
        // The zone is fixed at GMT+8, whatever the JVM default zone is.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void praiseNotificationBecomesThePraiseBroadcastAndOtherTypesAnIndexHolder() {
        // Collects the action of every local broadcast matching the praise action, so the test can
        // count praise broadcasts separately from EventBus events.
        final List<String> praises = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                praises.add(intent.getAction());
            }
        }, new IntentFilter("jieli_opinion_receive_praise_action"));
        // Registered on the default EventBus and unregistered in finally, so a failed assertion
        // does not leave the collector subscribed for later tests.
        IndexCollector collector = new IndexCollector();
        EventBus.getDefault().register(collector);
        try {
            // Type 3001 must produce exactly one praise broadcast and no IndexHolder. Type 3002
            // below must add no broadcast and one IndexHolder whose index equals the type, 3002.
            NimServer.sendCustomNotification("rcv_server", ME, "{\"type\":3001}", "有人赞了你的观点");
            idle();
            assertEquals(1, praises.size());
            assertEquals(Collections.<Integer>emptyList(), collector.indexes);

            NimServer.sendCustomNotification("rcv_server", ME, "{\"type\":3002}", "有人看了你的资料");
            idle();
            assertEquals(1, praises.size());
            assertEquals(Arrays.asList(3002), collector.indexes);
        } finally {
            EventBus.getDefault().unregister(collector);
        }
    }

    public static class IndexCollector {
        final List<Integer> indexes = new ArrayList<>();

        @Subscribe
        public void onEvent(IndexHolder holder) {
            indexes.add(holder.getIndex());
        }
    }

    /**
     * Writes both preferences before sending the update broadcast, then idles the looper so the
     * new window is in force before the next message arrives.
     */
    private void setQuietHours(boolean enabled, int start, int end) {
        PushSettingsPrefs.getInstance().setNoDisturbEnabled(enabled);
        PushSettingsPrefs.getInstance().setQuietHours(start, end);
        context.sendBroadcast(new Intent("broadcast_push_settings_updated"));
        idle();
    }

    private void receiveMessageFrom(String peer) {
        // Builds the same text attachment JSON that the app's text messages carry.
        String attach = CustomMessageFactory.createAttachment(CustomMessageFactory.buildTextContent("在吗"))
                .toJson(true);
        NimServer.sendMessage(peer, ME, "在吗", attach, "有人给你发来一条新消息");
        idle();
    }

    /**
     * Runs everything queued on the main looper, so work posted there finishes before the caller
     * asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
