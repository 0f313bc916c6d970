/*
 * Wraps an upstream Flowable so that it stops once a lifecycle Flowable emits a value equal to a
 * chosen event. apply filters the lifecycle for that event and maps the first match to an error
 * signal. It hands that stream to takeUntil, which cancels upstream and passes the error
 * downstream instead of completing. equals and hashCode compare the lifecycle and event pair, so
 * two transformers built from the same pair are treated as the same.
 */
package com.peldato.ws1n.rxjava;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

final class UntilEventFlowableTransformer<T, R> implements FlowableTransformer<T, T> {
    final Flowable<R> lifecycle;
    final R event;

    public UntilEventFlowableTransformer(@NonNull Flowable<R> lifecycle, @NonNull R event) {
        this.lifecycle = lifecycle;
        this.event = event;
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // Emits nothing until the lifecycle produces the event, and every match is mapped to a
        // thrown exception, so this stream never emits a normal item and can only signal an error.
        Flowable<Object> compareWith = lifecycle
                .filter(new Predicate<R>() {
                    @Override
                    public boolean test(R r) throws Exception {
                        return r.equals(event);
                    }
                })
                .map(new Function<R, Object>() {
                    @Override
                    public Object apply(R r) throws Exception {
                        throw new Exception();
                    }
                });

        return upstream.takeUntil(compareWith);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UntilEventFlowableTransformer that = (UntilEventFlowableTransformer) o;
        // Uses each field's own equals, and hashCode below combines the same two fields, so equal
        // transformers hash alike.
        if (!lifecycle.equals(that.lifecycle)) return false;
        return event.equals(that.event);
    }

    @Override
    public int hashCode() {
        int result = lifecycle.hashCode();
        result = 31 * result + event.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UntilEventFlowableTransformer{" +
                "lifecycle=" + lifecycle +
                ", event=" + event +
                '}';
    }
}
