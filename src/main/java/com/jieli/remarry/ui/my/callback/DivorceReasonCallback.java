/*
 * Receives a loaded MyDivorceReason through its single method.
 */
package com.jieli.remarry.ui.my.callback;

import com.jieli.remarry.ui.my.entity.MyDivorceReason;

public interface DivorceReasonCallback {
    void onReasonLoaded(MyDivorceReason reason);
}
