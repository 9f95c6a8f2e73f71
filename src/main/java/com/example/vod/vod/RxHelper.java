package com.example.vod.vod;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers shared by every request: threading, and retries of network failures only (an
 * IOException such as a timeout or refused connection). A server status error is never retried.
 */
public class RxHelper {

    /** Work on io, results on the main thread. */
    public <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn runs the subscription, and so the call, on io; observeOn moves only delivery
        // to the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Retry i waits delaysSec[i] seconds; after the last delay, or on any other error, the error
     * goes on. Each subscription counts its own retries.
     */
    public <T> ObservableTransformer<T, T> addRetryAndDelay(int... delaysSec) {
        return upstream -> upstream.retryWhen(errors -> {
            AtomicInteger retry = new AtomicInteger();
            return errors.flatMap(e -> {
                int i = retry.getAndIncrement();
                // With (1, 2, 5): the first three IOExceptions wait 1, 2 and 5 seconds, then
                // resubscribe; the fourth passes on, after 8 seconds of waiting in all.
                if (!(e instanceof IOException) || i >= delaysSec.length) {
                    return Observable.error(e);
                }
                // The timer's single emission is what triggers the resubscription.
                return Observable.timer(delaysSec[i], TimeUnit.SECONDS);
            });
        });
    }

    /** The schedule of the ordinary calls: three retries after 1, 2 and 5 seconds. */
    public <T> ObservableTransformer<T, T> addRegularRetryAndDelay() {
        return addRetryAndDelay(1, 2, 5);
    }
}
