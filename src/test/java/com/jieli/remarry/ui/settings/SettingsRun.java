package com.jieli.remarry.ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the settings tests do: make and log in an account through the app's login presenter, open
 * the settings screen as the my page does, and tap, type and read on its screens.
 */
final class SettingsRun {

    /** Long enough for the password rules of the change-password screen, so that "same as old" is reached. */
    static final String PASSWORD = "secret123";

    private SettingsRun() {
    }

    /** A new account with a basic profile; returns its phone. */
    static String newAccount() {
        String phone = AndroidHost.newPhone();
        AndroidHost.registerAccount(phone, PASSWORD, 1, "小芳");
        return phone;
    }

    /**
     * Logs in through the login screen's presenter, as a tap on its button does. Returns null on
     * success, or the message the login screen would show.
     */
    static String logIn(String phone, String password) {
        return AndroidHost.logIn(phone, password);
    }

    /** Opens the settings screen, as the settings row of the my page does. */
    static SettingsActivity openSettings() {
        return (SettingsActivity) AndroidHost.start(new Intent(AndroidHost.app(), SettingsActivity.class));
    }

    /** The fragment on top of the activity's container. */
    static Fragment top(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** The view of the top fragment of the settings screen (earlier steps stay in the container). */
    static View topView(FragmentActivity activity) {
        return top(activity).getView();
    }

    static void type(Activity screen, int fieldId, String text) {
        type(screen.getWindow().getDecorView(), fieldId, text);
    }

    static void type(View root, int fieldId, String text) {
        EditText field = (EditText) root.findViewById(fieldId);
        field.requestFocus();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        field.setText(text);
    }

    static void tap(Activity screen, int viewId) {
        tap(screen.findViewById(viewId));
    }

    static void tap(View root, int viewId) {
        tap(root.findViewById(viewId));
    }

    static void tap(View view) {
        if (!view.isEnabled()) {
            throw new AssertionError("tapped a disabled view: " + view.getResources().getResourceEntryName(view.getId()));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String error(Activity screen, int fieldId) {
        return error(screen.getWindow().getDecorView(), fieldId);
    }

    static String error(View root, int fieldId) {
        CharSequence error = ((EditText) root.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the confirming button of the dialog shown last (CommonDialog, UpgradeDialog). */
    static void confirmLatestDialog() {
        tap(latestDialog().findViewById(R.id.btn_confirm));
    }

    /**
     * Drags the wheel, which shows the given number of rows, slowly by rows (at most the rows it
     * shows less one): up for later items, down for earlier ones. The finger rests before it
     * lifts, so nothing is flung.
     */
    static void turn(WheelView<?> wheel, int shownRows, int rows) {
        float row = (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / (float) shownRows;
        float center = wheel.getPaddingTop() + row * shownRows / 2f;
        float x = wheel.getWidth() / 2f, from = center + row * rows / 2f, to = center - row * rows / 2f;
        long down = SystemClock.uptimeMillis(), t = down;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            t += 30;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        t += 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Runs the app until the loading dialog that the last tap showed is gone (the backend has answered). */
    static void waitForLoading() {
        final Dialog loading = latestDialog();
        waitFor("the backend's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    /** Runs the app (main looper and network threads) until the condition holds; fails after 10 s. */
    static void waitFor(String what, Callable<Boolean> condition) {
        if (!AndroidHost.runUntil(condition, 10000)) {
            throw new AssertionError("no " + what + " within 10 s");
        }
    }
}
