/*
 * Turns RxJava's retryWhen into a Stream: after each error the source is subscribed again if the
 * handler's stream emits. If the handler's stream completes or fails, the retries end and that end
 * reaches the observer. For a source such as CreateStream, a retry runs its work again from the
 * start.
 */
package operators;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;
import stream.Stream;

/**
 * The source, subscribed again each time the handler's stream emits after an error.
 */
public final class RetryStream<T> extends Stream<T> {
    private final Observable<T> source;
    private final Function<? super Observable<Throwable>, ? extends ObservableSource<?>> handler;

    public RetryStream(Observable<T> source, Function<? super Observable<Throwable>, ? extends ObservableSource<?>> handler) {
        this.source = source;
        this.handler = handler;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Every subscription builds a new retryWhen chain, so each observer calls the handler once
        // and keeps its own retry state.
        source.retryWhen(handler).subscribe(observer);
    }
}
