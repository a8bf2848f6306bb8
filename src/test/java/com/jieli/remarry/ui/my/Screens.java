package com.jieli.remarry.ui.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person does on the my-page, visitor and profile screens in these tests: finding a list
 * row by its text, answering the latest dialog, dragging a list up, reading the latest toast.
 */
public final class Screens {

    private Screens() {
    }

    /** The row of the list (a direct child) that shows text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** The visible texts of the rows of the list in view, row by row, in the order shown. */
    public static List<List<String>> rows(ViewGroup list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = texts(row);
            // a closed refresh header is laid out with no height
            if (row.getHeight() > 0 && row.getBottom() > 0 && row.getTop() < list.getHeight() && !texts.isEmpty()) {
                rows.add(texts);
            }
        }
        return rows;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the confirming button of the dialog shown last (CommonDialog). */
    public static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the main looper's clock run on, for work posted with a delay (handlers, tap timeouts). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Drags the view's content up by about its height with one finger, then holds still before
     * lifting it, so that the list comes to rest where the finger left it.
     */
    public static void dragUp(View view) {
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * 0.9f;
        float to = view.getHeight() * 0.1f;
        long down = SystemClock.uptimeMillis();
        long t = down;
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 20; i++) {
            t += 20;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        for (int i = 0; i < 5; i++) {
            t += 100;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, to, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        idleFor(50);
    }

    /** A quick sideways swipe from right to left across the view, as a page turn. */
    public static void swipeLeft(View view) {
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        long t = down;
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            t += 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, to, y, 0));
        // the page settles into place
        idleFor(1000);
    }

    /** A single tap in the middle of the view, reported once the double-tap time has passed. */
    public static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(400);
    }
}
