/*
 * Subscribes an Observable on the IO scheduler and delivers its results on the Android main thread
 * to a ResponseSubscriber, calling the subscriber's start hook at subscription and retrying some
 * network failures.
 */
package com.jieli.remarry.network.retrofit;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RequestExecutor {
    public static <T> void execute(Observable<T> observable, final ResponseSubscriber<T> subscriber) {
        // doOnSubscribe followed by subscribeOn(mainThread) runs subscriber.start, and so the
        // callback's onStart, on the main thread before the IO work begins.
        observable.subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                subscriber.start();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> error) {

                // Network failures are retried once after five seconds
                return error.flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        // The retried flag lives on the subscriber, so a second matching failure,
                        // or any other error type, goes on to onError. When the timer emits, the
                        // source is subscribed again.
                        if ((throwable instanceof UnknownHostException || throwable instanceof SocketException || throwable instanceof HttpException) && !subscriber.isRetried()) {

                            subscriber.setRetried(true);
                            return Observable.timer(5, TimeUnit.SECONDS);
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        }).subscribe(subscriber);


    }


}
