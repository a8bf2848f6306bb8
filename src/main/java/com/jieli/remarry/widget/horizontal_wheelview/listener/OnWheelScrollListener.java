package com.jieli.remarry.widget.horizontal_wheelview.listener;

import com.jieli.remarry.widget.horizontal_wheelview.AbstractWheel;

/**
 * Hears when the user starts moving a wheel and when it has come to rest on its new current
 * item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
