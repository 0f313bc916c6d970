package com.peldato.ws1n.rxjava;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

/**
 * The public way to the package's UntilEventFlowableTransformer.
 */
public final class UntilEvent {

    private UntilEvent() {
    }

    /**
     * Ends the stream, with an error, when the lifecycle emits the given event.
     */
    public static <T, R> FlowableTransformer<T, T> bind(@NonNull Flowable<R> lifecycle, @NonNull R event) {
        return new UntilEventFlowableTransformer<>(lifecycle, event);
    }
}
