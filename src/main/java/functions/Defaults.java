/*
 * Holds shared callbacks for streams: one logs an error, the other does nothing when a stream
 * completes.
 */
package functions;

import android.util.Log;

import callback.CompleteCallback;
import callback.ValueCallback;

public final class Defaults {
    /**
     * These are single shared instances that keep no state, so every stream can use the same ones.
     */
    public static final ErrorHandler errorHandler = new ErrorHandler();
    public static final EmptyAction emptyAction = new EmptyAction();

    /** Logs the error of a stream that has no handler of its own. */
    public static final class ErrorHandler implements ValueCallback {
        @Override
        public void onValue(Object o) {
            // A value that is not a Throwable throws ClassCastException instead of being logged.
            Log.w("Defaults", "stream failed", (Throwable) o);
        }
    }

    public static final class EmptyAction implements CompleteCallback {
        @Override
        public void run() {
        }
    }
}
