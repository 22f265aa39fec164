/*
 * A callback that takes a single value of any type.
 */
package callback;

public interface ValueCallback {
    void onValue(Object o);
}
