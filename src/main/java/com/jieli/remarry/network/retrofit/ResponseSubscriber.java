/*
 * Connects an Rx subscription to a ResponseCallback, treating each emitted item as a ZAResponse
 * and routing it by its error flag and code.
 */
package com.jieli.remarry.network.retrofit;

import rx.Subscriber;

public class ResponseSubscriber<T> extends Subscriber<T> {
    private ResponseCallback callback;
    /**
     * RequestExecutor sets this after its one delayed retry; nothing here clears it.
     */
    private boolean retried;

    public ResponseSubscriber(ResponseCallback callback) {
        this.callback = callback;
    }

    public static <T> T castResponse(Object resultResponse) {
        T result = null;
        System.out.println(resultResponse.getClass());
        System.out.println("Cast finish");
        result = (T) resultResponse;
        return result;
    }

    public void start() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public boolean isRetried() {
        return retried;
    }

    @Override
    public void onCompleted() {
        if (callback != null) {
            callback.onFinish();
        }
        // After a completed stream, onFinish runs once success or failure has been routed; on
        // error it runs after onError, so each terminal event reports a finish.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

    @Override
    public void onError(Throwable e) {

        if (callback != null) {
            callback.onError(e);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onNext(T t) {
        if (callback != null) {
            // The cast throws ClassCastException if the item is not a ZAResponse. Error code
            // "-00003" goes to onSessionExpired; any other error goes to onFailure with the same
            // code and message.
            ZAResponse resultResponse = castResponse(t);
            if (!resultResponse.isError) {
                callback.onSuccess(t);
            } else {
                if ("-00003".equals(resultResponse.errorCode)) {

                    callback.onSessionExpired(resultResponse.errorCode, resultResponse.errorMessage);
                } else {
                    callback.onFailure(resultResponse.errorCode, resultResponse.errorMessage);
                }
            }
        }
    }
}
