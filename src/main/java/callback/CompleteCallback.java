/*
 * A callback with no argument, run when something completes.
 */
package callback;

public interface CompleteCallback {
    void run();
}
