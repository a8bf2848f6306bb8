/*
 * Callback contract driven by ResponseSubscriber: optional start and finish hooks plus success,
 * failure, error and session-expired outcomes.
 */
package com.jieli.remarry.network.retrofit;

public abstract class ResponseCallback<T> {
    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(String code, String msg);

    public abstract void onError(Throwable error);

    public abstract void onSessionExpired(String code, String msg);

}
