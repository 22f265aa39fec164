/*
 * Something that can be stopped by calling cancel().
 */
package disposable;

public interface Cancellable {
    void cancel();
}
