/*
 * Turns an ObservableOnSubscribe into a Stream, so a source such as DownloadSource can use runOn
 * and deliverOn.
 */
package operators;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import stream.Stream;

/**
 * Runs the source for each subscriber.
 */
public final class CreateStream<T> extends Stream<T> {
    private final ObservableOnSubscribe<T> source;

    public CreateStream(ObservableOnSubscribe<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // A new Observable is built on every subscription, so the source's subscribe() runs again
        // for each subscriber and for each retry.
        Observable.create(source).subscribe(observer);
    }
}
