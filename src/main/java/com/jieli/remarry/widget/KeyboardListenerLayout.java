package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when the soft keyboard opens or closes. With the window resized for
 * the keyboard, the layout loses height when it opens and gets it back when it closes; a change
 * of more than a quarter of the screen height counts as the keyboard.
 */
public class KeyboardListenerLayout extends LinearLayout {

    private OnShowKeyboardListener listener;

    public interface OnShowKeyboardListener {
        /**
         * keyboardHeight is the height the layout lost (or got back), in pixels.
         */
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }

    public KeyboardListenerLayout(Context context) {
        super(context);
    }

    public KeyboardListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnShowkeyboardListener(OnShowKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and width changes such as rotation are not keyboards.
        if (oldh == 0 || w != oldw || listener == null) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        int change = oldh - h;
        if (change > threshold) {
            listener.onKeyboardChanged(true, change);
        } else if (-change > threshold) {
            listener.onKeyboardChanged(false, -change);
        }
    }
}
