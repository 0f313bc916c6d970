package com.peldato.ws1n.rxjava;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One step of a request chain: the runnable that sends a request, emitted on the main thread at
 * once and then every PERIOD_SECONDS, so the request is sent again until whoever waits for the
 * answer moves on (a switchOnNext chain drops this step when the next one is published). With no
 * answer, the step fails with a TimeoutException TIMEOUT_SECONDS after it started. It never
 * completes by itself. Each wait is a fresh delay on the main thread, so the times follow the
 * main looper's clock.
 */
public final class RepeatObservable {

    public static final long PERIOD_SECONDS = 5;
    public static final long TIMEOUT_SECONDS = 20;

    private RepeatObservable() {
    }

    public static Flowable<Runnable> create(final Runnable runnable) {
        Scheduler main = AndroidSchedulers.mainThread();
        Function<Long, Runnable> toRunnable = new Function<Long, Runnable>() {
            @Override
            public Runnable apply(Long tick) {
                return runnable;
            }
        };
        return Flowable.timer(0, TimeUnit.SECONDS, main).map(toRunnable)
                .concatWith(Flowable.timer(PERIOD_SECONDS, TimeUnit.SECONDS, main).map(toRunnable)
                        .repeat(TIMEOUT_SECONDS / PERIOD_SECONDS - 1))
                .concatWith(Flowable.<Runnable>error(new Callable<Throwable>() {
                    @Override
                    public Throwable call() {
                        return new TimeoutException();
                    }
                }).delaySubscription(PERIOD_SECONDS, TimeUnit.SECONDS, main));
    }
}
