/*
 * Empties the digits typed so far on MainActivity whenever the key timer fires.
 */
package keys;

import com.drarelin.market.MainActivity;

import callback.ValueCallback;

/**
 * Empties the typed digits when the key timer fires.
 */
public final class ResetKeyCallback implements ValueCallback {
    private final MainActivity activity;

    public ResetKeyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValue(Object o) {
        // The emitted value is ignored; setLength(0) clears the builder and keeps its capacity.
        MainActivity.getKeyBuilder(activity).setLength(0);
    }
}
