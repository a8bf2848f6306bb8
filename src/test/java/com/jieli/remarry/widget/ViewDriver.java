package com.jieli.remarry.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

/**
 * Puts a view on a screen and drives it with the touches a finger would make.
 */
final class ViewDriver {

    private long time = 1000;

    static Activity newScreen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows view alone on a screen at the given size in pixels (or a LayoutParams constant) and
     * lays it out.
     */
    static <T extends View> T show(Activity screen, T view, int width, int height) {
        FrameLayout root = new FrameLayout(screen);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        screen.setContentView(root);
        idle();
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private void send(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(1000, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A slow drag from (fromX, fromY) to (toX, toY) in view coordinates; the finger rests at the
     * end before it lifts, so nothing is flung.
     */
    void drag(View view, float fromX, float fromY, float toX, float toY) {
        int steps = 10;
        send(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= steps; i++) {
            time += 30;
            send(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
        time += 300;
        send(view, MotionEvent.ACTION_MOVE, toX, toY);
        time += 10;
        send(view, MotionEvent.ACTION_UP, toX, toY);
        time += 1000;
    }

    /**
     * A finger put down at (x, y) and lifted at once.
     */
    void tap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        time += 50;
        send(view, MotionEvent.ACTION_UP, x, y);
        time += 1000;
    }

    /**
     * Two quick taps at (x, y).
     */
    void doubleTap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        time += 50;
        send(view, MotionEvent.ACTION_UP, x, y);
        time += 100;
        send(view, MotionEvent.ACTION_DOWN, x, y);
        time += 50;
        send(view, MotionEvent.ACTION_UP, x, y);
        time += 1000;
    }

    /**
     * The first view of the given class in the tree under root, root itself included.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
