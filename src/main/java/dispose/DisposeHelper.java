/*
 * Disposes a CallbackObserver through a static call; a null observer throws NullPointerException.
 */
package dispose;

import observer.CallbackObserver;

public final class DisposeHelper {
    public static void dispose(CallbackObserver observer) {
        observer.dispose();
    }
}
