/*
 * Retry handler with the shape of the function that Observable.retryWhen takes. For each error on
 * the incoming error stream it emits a timer, which triggers a resubscription after
 * retryDelayMillis. Once more than maxRetries errors have been seen, it ends the stream with that
 * error instead. The flatMap over the error stream is assembled by hand from RxJava's internal
 * operators.
 */
package com.drarelin.market.utils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.ScalarCallable;
import io.reactivex.internal.operators.observable.ObservableEmpty;
import io.reactivex.internal.operators.observable.ObservableError;
import io.reactivex.internal.operators.observable.ObservableFlatMap;
import io.reactivex.internal.operators.observable.ObservableScalarXMap;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 重试机制，在网络请求失败时如果想进行重试时一种方案
 */
public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;//最大重试次数
    private final int retryDelayMillis;//重试间隔毫秒数
    /**
     * Not reset by apply, so one instance reused across subscriptions keeps counting from earlier
     * attempts.
     */
    private int retryCount;//已重试次数

    // 默认重试3次，间隔3000毫秒
    public RetryWithDelay() {
        this(3, 3000);
    }

    public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
        // With the defaults of 3 and 3000, errors one to three each wait 3000 ms and resubscribe;
        // the fourth error makes retryCount 4 and is passed downstream as the final error.
        Function<Throwable, ObservableSource<?>> mapper = new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                //每当发生一次错误之后，就在该方法中做购造方法同样的判断，来确定是否要重新发起订阅。
                if (++retryCount <= maxRetries) {
                    // 延迟后重新订阅
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }

                Objects.requireNonNull(throwable, "throwable is null");
                Callable<Throwable> event = Functions.justCallable(throwable);
                return new ObservableError<>(event);
            }
        };

        // 对错误流做 flatMap
        Objects.requireNonNull(throwableObservable);
        int bufferSize = Flowable.bufferSize();
        // These are the same arguments a plain flatMap would pass: unlimited concurrency and the
        // default buffer size; a non-positive value would throw IllegalArgumentException.
        ObjectHelper.verifyPositive(Integer.MAX_VALUE, "maxConcurrency");
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        Observable result;
        // When the source is a ScalarCallable, its value is mapped directly without a buffered
        // stage. A null value yields ObservableEmpty.INSTANCE.
        if (throwableObservable instanceof ScalarCallable) {
            Object value = ((ScalarCallable) throwableObservable).call();
            result = value == null ? ObservableEmpty.INSTANCE : ObservableScalarXMap.scalarXMap((Throwable) value, mapper);
        } else {
            // A maxConcurrency of Integer.MAX_VALUE means each timer is subscribed as soon as its
            // error arrives.
            result = new ObservableFlatMap<>(throwableObservable, mapper, false, Integer.MAX_VALUE, bufferSize);
        }
        return result;
    }

}
