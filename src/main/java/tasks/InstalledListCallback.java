/*
 * Logs the server's reply to the report of installed apps, together with this app's package name.
 */
package tasks;

import android.content.Context;
import android.util.Log;

import callback.ValueCallback;

/**
 * Logs the market server's reply to the installed-apps report.
 */
public final class InstalledListCallback implements ValueCallback {
    private final Context context;

    public InstalledListCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onValue(Object o) {
        // String concatenation turns a null value into the text "null", not an exception.
        Log.i("InstalledList", context.getPackageName() + " reported its apps: " + o);
    }
}
