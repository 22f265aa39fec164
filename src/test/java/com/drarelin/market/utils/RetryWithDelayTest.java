/*
 * Checks RetryWithDelay as a retryWhen handler. After each failure it resubscribes once the delay
 * passes on the computation scheduler, here a TestScheduler that moves only when advanced. After
 * its retry limit the last error passes through. calls counts subscriptions to the source.
 */
package com.drarelin.market.utils;

import static org.junit.Assert.assertEquals;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class RetryWithDelayTest {
    private final TestScheduler clock = new TestScheduler();
    private final AtomicInteger calls = new AtomicInteger();

    /** Fails until the given call, then answers. */
    private Observable<Integer> source(int succeedsOnCall) {
        // Installed before retryWhen schedules any delay, so those delays land on clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        return Observable.fromCallable(() -> {
            if (calls.incrementAndGet() < succeedsOnCall) {
                throw new IOException("call " + calls.get());
            }
            return calls.get();
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void resubscribesAfterTheDelay() {
        // At most 3 retries, 1000 ms apart, over a source that first succeeds on call 3.
        TestObserver<Integer> observer = source(3).retryWhen(new RetryWithDelay(3, 1000)).test();
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        // Call 1 fails at time 0, and at 999 ms no retry has run.
        assertEquals(1, calls.get());
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        // At 1000 ms call 2 runs and fails.
        assertEquals(2, calls.get());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // At 2000 ms call 3 returns 3, and the observer gets it and completes.
        observer.assertResult(3);
    }

    @Test
    public void givesUpAfterMaxRetries() {
        TestObserver<Integer> observer = source(10).retryWhen(new RetryWithDelay(2, 1000)).test();
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // With 2 retries, calls 1 to 3 all fail, and the error is delivered although the source
        // would answer on call 10.
        assertEquals(3, calls.get());
        observer.assertError(IOException.class);
    }
}
