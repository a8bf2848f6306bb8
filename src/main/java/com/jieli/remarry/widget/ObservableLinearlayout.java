package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports when its height shrinks (for example when the soft keyboard opens
 * over a resized window) and when it grows back.
 */
public class ObservableLinearlayout extends LinearLayout {

    private LayoutChangeListener layoutChangeListener;

    public interface LayoutChangeListener {
        void onLayoutShrink();

        void onLayoutExpand();
    }

    public ObservableLinearlayout(Context context) {
        super(context);
    }

    public ObservableLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        this.layoutChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout, from height 0, is neither.
        if (oldh == 0 || layoutChangeListener == null) {
            return;
        }
        if (h < oldh) {
            layoutChangeListener.onLayoutShrink();
        } else if (h > oldh) {
            layoutChangeListener.onLayoutExpand();
        }
    }
}
