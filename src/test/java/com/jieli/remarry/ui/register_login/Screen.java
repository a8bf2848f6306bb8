package com.jieli.remarry.ui.register_login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.widget.CodeFillView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * What a person does on the register, login and password screens: types into a field, taps a
 * view, types an SMS code into the code boxes, and reads the field errors, tips and toasts.
 */
final class Screen {

    private Screen() {
    }

    static void type(Activity screen, int fieldId, String text) {
        EditText field = (EditText) screen.findViewById(fieldId);
        field.requestFocus();
        field.setText(text);
    }

    static void tap(Activity screen, int viewId) {
        View view = screen.findViewById(viewId);
        if (!view.isEnabled()) {
            throw new AssertionError("tapped a disabled view: " + screen.getResources().getResourceEntryName(viewId));
        }
        view.performClick();
    }

    /** Types the digits one key at a time into the code boxes, as the number keyboard does. */
    static void typeCode(Activity screen, int codeViewId, String digits) {
        EditText entry = find((ViewGroup) screen.findViewById(codeViewId));
        entry.requestFocus();
        for (char c : digits.toCharArray()) {
            entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
            entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (c - '0')));
        }
    }

    private static EditText find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
        }
        throw new AssertionError("no entry in " + group);
    }

    static String codeTyped(Activity screen, int codeViewId) {
        return ((CodeFillView) screen.findViewById(codeViewId)).getText();
    }

    static String error(Activity screen, int fieldId) {
        CharSequence error = ((EditText) screen.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app (main looper and network threads) until the condition holds; fails after 10 s. */
    static void waitUntil(String what, Callable<Boolean> condition) {
        if (!AndroidHost.runUntil(condition, 10000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets the given time pass on the app's clock, for the countdown's one-second ticks. */
    static void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
