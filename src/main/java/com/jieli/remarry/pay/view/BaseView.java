/*
 * Minimal view contract: a toast for messages plus an onFinish callback.
 */
package com.jieli.remarry.pay.view;

public interface BaseView {

    void showToast(String text);

    void onFinish();
}
