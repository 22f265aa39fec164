/*
 * Holds the shared runner for blocking I/O work.
 */
package runners;

import io.reactivex.schedulers.Schedulers;
import stream.ThreadRunner;

public final class Runners {
    /**
     * Backed by RxJava's io scheduler, which reuses a pool of threads that grows when needed.
     */
    public static final ThreadRunner io = new ThreadRunner(Schedulers.io());
}
