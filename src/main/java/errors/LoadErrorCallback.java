/*
 * Logs a load failure together with its stack trace.
 */
package errors;

import android.util.Log;

import callback.ValueCallback;

public final class LoadErrorCallback implements ValueCallback {
    @Override
    public void onValue(Object o) {
        // The value must be a Throwable; anything else throws ClassCastException here.
        Log.w("LoadError", "load failed", (Throwable) o);
    }
}
