/*
 * Holds an RxJava Scheduler that Stream uses for runOn, deliverOn and timers.
 */
package stream;

import io.reactivex.Scheduler;

/**
 * A thread to run work on or deliver values on.
 */
public final class ThreadRunner {
    /**
     * Stream reads this directly when it calls subscribeOn and observeOn.
     */
    public final Scheduler scheduler;

    public ThreadRunner(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
