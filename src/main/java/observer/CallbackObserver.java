/*
 * Lets a reactive stream report to plain ValueCallback and CompleteCallback objects by passing
 * every Observer event to an RxJava LambdaObserver built from them. It is also a Disposable and a
 * Cancellable, so the same object that receives the stream can stop it, through dispose() or
 * cancel().
 */
package observer;

import callback.CompleteCallback;
import callback.ValueCallback;
import disposable.Cancellable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;

/**
 * Passes each event of a stream to its callbacks; cancel() disposes it.
 */
public final class CallbackObserver<T> implements Observer<T>, Disposable, Cancellable {
    private final LambdaObserver<T> observer;

    public CallbackObserver(ValueCallback onNext, ValueCallback onError, CompleteCallback onComplete) {
        // Each method reference binds its callback now, so a null callback throws
        // NullPointerException at construction and not when the event arrives; no onSubscribe
        // action is given, so nothing runs at subscription.
        this.observer = new LambdaObserver<>(onNext::onValue, onError::onValue, onComplete::run, Functions.emptyConsumer());
    }

    @Override
    public void onSubscribe(Disposable d) {
        observer.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        observer.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        observer.onError(e);
    }

    @Override
    public void onComplete() {
        observer.onComplete();
    }

    @Override
    public void dispose() {
        // Disposing the wrapped observer cancels the upstream subscription, and later events are
        // not delivered.
        observer.dispose();
    }

    @Override
    public boolean isDisposed() {
        return observer.isDisposed();
    }

    @Override
    public void cancel() {
        // Goes through dispose(), so both ways of stopping behave the same.
        dispose();
    }
}
