// Stand-in for the NIM instant-messaging SDK's Observer: the callback of the observe* registrations
// (MsgServiceObserve). The stand-in calls it on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
