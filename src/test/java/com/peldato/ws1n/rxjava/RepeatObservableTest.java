package com.peldato.ws1n.rxjava;

import com.peldato.ws1n.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeoutException;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.assertEquals;

/** A request step resends every 5 s until the next step replaces it, and fails after 20 s. */
@RunWith(RobolectricTestRunner.class)
public class RepeatObservableTest {

    @Test
    public void stepRepeatsUntilReplacedOrTimesOut() {
        Runnable send = new Runnable() {
            @Override
            public void run() {
            }
        };
        TestSubscriber<Runnable> alone = RepeatObservable.create(send).test();
        TestHost.idle();
        assertEquals(1, alone.valueCount());
        TestHost.idleFor(5000);
        TestHost.idleFor(5000);
        assertEquals(3, alone.valueCount());
        alone.assertNoErrors();
        TestHost.idleFor(10000);
        assertEquals(4, alone.valueCount());
        alone.assertError(TimeoutException.class);

        // In a switchOnNext chain the next step drops the first: no more resends, no timeout.
        PublishProcessor<Flowable<Runnable>> steps = PublishProcessor.create();
        TestSubscriber<Runnable> chain = Flowable.switchOnNext(steps).test();
        steps.onNext(RepeatObservable.create(send));
        TestHost.idleFor(5000);
        assertEquals(2, chain.valueCount());
        steps.onNext(Flowable.<Runnable>never());
        TestHost.idleFor(30000);
        assertEquals(2, chain.valueCount());
        chain.assertNoErrors();
    }
}
