// Stand-in for the NIM instant-messaging SDK's RequestCallbackWrapper: the one callback of the
// stand-in's requests. code is 200 on success, otherwise an error code (302 bad login, 403 not
// logged in, 1000 exception).
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> {

    public abstract void onResult(int code, T result, Throwable exception);
}
