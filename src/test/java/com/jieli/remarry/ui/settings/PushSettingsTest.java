/*
 * Exercises the push settings screen and its time-picking screen with the backend running and a
 * new account logged in by setUp. Each test opens PushSettingsActivity through its own
 * ActivityController, held in push, so that returnToPush and tearDown can drive its lifecycle.
 * Changes are checked in three places: PushSettingsPrefs, the count of broadcasts with the
 * push-settings action, and the backend's answer to getPushInfo, read synchronously through a
 * Retrofit client. The wheels of the time screen are dragged with SettingsRun.turn, and the screen
 * is closed with back; the push screen is then paused and resumed so that it shows the new hours.
 */
package com.jieli.remarry.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.ReportService;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.jieli.remarry.ui.settings.entity.PushEntity;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Push settings: no-disturb on or off and its hours, kept in the prefs and broadcast for
 * IMReceiver at once, and sent to the backend when the screen is left; the main screen reads them
 * back from the backend at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    /**
     * Null until openPush runs; tearDown only finishes the lifecycle when it was opened and not
     * yet destroyed.
     */
    private ActivityController<PushSettingsActivity> push;

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        assertNull(SettingsRun.logIn(SettingsRun.newAccount(), SettingsRun.PASSWORD));
    }

    @After
    public void tearDown() {
        if (push != null && !push.get().isDestroyed()) {
            push.pause().stop().destroy();
        }
        AndroidHost.destroyStarted();
    }

    /** Opens the push settings screen, as its row on the settings screen does. */
    private PushSettingsActivity openPush() {
        // setup() takes the activity through create, start and resume and makes it visible.
        push = Robolectric.buildActivity(PushSettingsActivity.class,
                new Intent(AndroidHost.app(), PushSettingsActivity.class)).setup();
        return push.get();
    }

    /** Taps the time row and opens the screen it asks for. */
    private PushSettingsChooseTimeActivity chooseTime() {
        SettingsRun.tap(push.get(), R.id.item_choose_time);
        return (PushSettingsChooseTimeActivity) AndroidHost.follow(PushSettingsChooseTimeActivity.class, 2000);
    }

    /** Back on the push screen after the time screen closed. */
    private void returnToPush() {
        // Pausing and resuming runs onResume again on the push screen, as happens when the time
        // screen closes over it.
        push.pause().resume();
    }

    /**
     * Counts every broadcast with this action sent so far. Earlier ones stay in the list, so tests
     * compare against a count taken before the step.
     */
    private static int broadcasts() {
        int n = 0;
        for (Intent intent : shadowOf(AndroidHost.app()).getBroadcastIntents()) {
            if ("broadcast_push_settings_updated".equals(intent.getAction())) n++;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static String hour(PushSettingsChooseTimeActivity screen, int wheelId) {
        return ((WheelView<String>) screen.findViewById(wheelId)).getSelectedItem();
    }

    private static PushEntity onBackend() {
        // toBlocking().single() waits for the one response; data is the stored push entity.
        return RetrofitClient.create(AndroidHost.app(), ReportService.class).getPushInfo().toBlocking().single().data;
    }

    @Test
    public void noDisturbAndItsHoursGoToPrefsAndBackendAndComeBackAtTheNextStart() {
        PushSettingsActivity screen = openPush();
        CheckBox box = (CheckBox) screen.findViewById(R.id.cb_push_settings);
        // A new account starts with no-disturb off and the time row disabled.
        assertFalse(box.isChecked());
        assertFalse(screen.findViewById(R.id.item_choose_time).isEnabled());

        int before = broadcasts();
        SettingsRun.tap(box);
        assertTrue(PushSettingsPrefs.getInstance().isNoDisturbEnabled());
        // One tap saves to the prefs and sends exactly one broadcast.
        assertEquals(before + 1, broadcasts());
        assertTrue(screen.findViewById(R.id.item_choose_time).isEnabled());

        PushSettingsChooseTimeActivity time = chooseTime();
        // The default hours are 00:00 to 08:00.
        assertEquals("00:00", hour(time, R.id.wheelView_time_start));
        assertEquals("08:00", hour(time, R.id.wheelView_time_end));
        // With five rows shown, the start moves up one row to 01:00 and the end down one row to
        // 07:00.
        SettingsRun.turn((WheelView<?>) time.findViewById(R.id.wheelView_time_start), 5, 1);
        SettingsRun.turn((WheelView<?>) time.findViewById(R.id.wheelView_time_end), 5, -1);
        time.onBackPressed();
        assertTrue(time.isFinishing());
        // Back on the time screen saves the hours to the prefs and broadcasts once more.
        assertEquals(1, PushSettingsPrefs.getInstance().getStartHour());
        assertEquals(7, PushSettingsPrefs.getInstance().getEndHour());
        assertEquals(before + 2, broadcasts());

        returnToPush();
        assertEquals("01:00-07:00", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The backend receives the values only after the screen is left, and asynchronously, so
        // status 1 (on) is polled.
        SettingsRun.waitFor("the backend to keep them", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onBackend().status == 1;
            }
        });
        assertEquals("01:00", onBackend().startTime);
        assertEquals("07:00", onBackend().endTime);

        // a new install: the main screen loads them from the backend into the prefs and broadcasts
        PushSettingsPrefs.getInstance().getPreferences().edit().clear().commit();
        // The count is taken after the prefs are cleared; the main screen's load shows up as one
        // more broadcast.
        final int beforeStart = broadcasts();
        AndroidHost.start(new Intent(AndroidHost.app(), MainActivity.class));
        SettingsRun.waitFor("the settings loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts() > beforeStart;
            }
        });
        // The three values cleared from the prefs are back, so they came from the backend.
        assertTrue(PushSettingsPrefs.getInstance().isNoDisturbEnabled());
        assertEquals(1, PushSettingsPrefs.getInstance().getStartHour());
        assertEquals(7, PushSettingsPrefs.getInstance().getEndHour());
    }

    @Test
    public void theHoursSpanTwentyHoursAtMostAndTurningOffIsSavedToo() {
        PushSettingsActivity screen = openPush();
        SettingsRun.tap(screen, R.id.cb_push_settings);
        PushSettingsChooseTimeActivity time = chooseTime();

        // 00-08: the end moved to 22 would span 22 hours, so the start follows to 02
        for (int i = 0; i < 3; i++) {
            SettingsRun.turn((WheelView<?>) time.findViewById(R.id.wheelView_time_end), 5, 4);
        }
        SettingsRun.turn((WheelView<?>) time.findViewById(R.id.wheelView_time_end), 5, 2);
        assertEquals("22:00", hour(time, R.id.wheelView_time_end));
        assertEquals("02:00", hour(time, R.id.wheelView_time_start));
        // the start moved back to 00 would span 22 hours, so the end follows back to 20
        SettingsRun.turn((WheelView<?>) time.findViewById(R.id.wheelView_time_start), 5, -2);
        assertEquals("00:00", hour(time, R.id.wheelView_time_start));
        assertEquals("20:00", hour(time, R.id.wheelView_time_end));
        // a shorter span moves nothing else
        SettingsRun.turn((WheelView<?>) time.findViewById(R.id.wheelView_time_start), 5, 4);
        assertEquals("04:00", hour(time, R.id.wheelView_time_start));
        assertEquals("20:00", hour(time, R.id.wheelView_time_end));
        time.onBackPressed();
        returnToPush();
        assertEquals("04:00-20:00", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        // A second tap turns no-disturb off, saves that to the prefs and disables the time row.
        SettingsRun.tap(screen, R.id.cb_push_settings);
        assertFalse(PushSettingsPrefs.getInstance().isNoDisturbEnabled());
        assertFalse(screen.findViewById(R.id.item_choose_time).isEnabled());
        screen.onBackPressed();
        // The start hour 04:00 marks that this save has reached the backend, whatever status it
        // held before.
        SettingsRun.waitFor("the backend to keep them", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "04:00".equals(onBackend().startTime);
            }
        });
        // Turning off still sends the chosen hours along with status 0.
        assertEquals(0, onBackend().status);
        assertEquals("20:00", onBackend().endTime);
    }
}
