/*
 * A reactive Observable with shorter names for choosing threads and a main-thread timer. Each
 * operator wraps the RxJava result in Wrapped, so the chain remains a Stream and further calls can
 * follow.
 */
package stream;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

import ui.MainRunner;

public abstract class Stream<T> extends Observable<T> {

    /** Subscribes to this stream, and so does its work, on the runner. */
    public Stream<T> runOn(ThreadRunner runner) {
        // subscribeOn moves the subscription, and so the source's blocking work such as
        // DownloadSource's download, onto the runner's scheduler.
        return new Wrapped<>(subscribeOn(runner.scheduler));
    }

    /** Delivers this stream's events on the runner. */
    public Stream<T> deliverOn(ThreadRunner runner) {
        // observeOn only moves delivery; the work stays on the thread chosen by runOn.
        return new Wrapped<>(observeOn(runner.scheduler));
    }

    /** One value after the delay, delivered on the main thread. */
    public static Stream<Long> timer(long millis) {
        return new Wrapped<>(Observable.timer(millis, TimeUnit.MILLISECONDS, MainRunner.get().scheduler));
    }

    /**
     * Adapts any ObservableSource to Stream by passing subscriptions straight through to it.
     */
    private static final class Wrapped<T> extends Stream<T> {
        private final ObservableSource<T> source;

        Wrapped(ObservableSource<T> source) {
            this.source = source;
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            source.subscribe(observer);
        }
    }
}
