/*
 * Pairs a start and a stop callback that take no arguments, so implementers must keep whatever
 * state they need themselves.
 */
package com.jieli.remarry.ui.recommend.listener;

/**
 * 生命周期Callback
 * */
public interface LifecycleCallback {

    void onStart();

    void onStop();
}
