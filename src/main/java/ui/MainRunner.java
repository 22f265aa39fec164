/*
 * Shares one ThreadRunner over RxJava's Android main-thread scheduler, for work that must reach
 * the UI thread.
 */
package ui;

import io.reactivex.android.schedulers.AndroidSchedulers;
import stream.ThreadRunner;

/**
 * The Android main thread.
 */
public final class MainRunner {
    private static final ThreadRunner MAIN = new ThreadRunner(AndroidSchedulers.mainThread());

    public static ThreadRunner get() {
        return MAIN;
    }
}
