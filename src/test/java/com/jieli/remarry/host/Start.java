package com.jieli.remarry.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app as Android does, from its launcher, and prints
 * each screen it shows with its visible texts. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        System.out.println("backend stand-in: " + AndroidHost.startBackend());
        Activity screen = AndroidHost.launch();
        print(screen);
        // The splash decides after its two-second timer; follow the screens it opens.
        for (int i = 0; i < 3; i++) {
            final Intent[] next = new Intent[1];
            AndroidHost.runUntil(() -> (next[0] = AndroidHost.nextStarted()) != null, 8000);
            if (next[0] == null) {
                break;
            }
            screen = AndroidHost.start(next[0]);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : AndroidHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
