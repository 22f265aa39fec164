package com.drarelin.market.utils;

import a2.c_2;

import c2.a_2;

import e2.d_2;
import e2.i_2;

import java.util.Objects;

import p1.f_2;

import x1.b_2;
import x1.e_2;

/**
 * 重试机制，在网络请求失败时如果想进行重试时一种方案
 */
public class RetryWithDelay implements c_2<b_2<Throwable>, e_2<?>> {

    private final int maxRetries;//最大重试次数
    private final int retryDelayMillis;//重试间隔毫秒数
    /**
     * Never reset, so one instance allows maxRetries retries in total across every subscription
     * that uses it.
     */
    private int retryCount;//已重试次数

    // 默认重试3次，间隔3000毫秒
    public RetryWithDelay() {
        this(3, 3000);
    }

    /**
     * A maxRetries of 0 or less passes the first error straight on.
     */
    public RetryWithDelay(final int maxRetries, final int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public e_2<?> apply(b_2<Throwable> throwableObservable) {
        c_2<Throwable, e_2<?>> mapper = new c_2<Throwable, e_2<?>>() {
            @Override
            public e_2<?> apply(Throwable throwable) {
                //每当发生一次错误之后，就在该方法中做购造方法同样的判断，来确定是否要重新发起订阅。
                if (++retryCount <= maxRetries) {
                    // 延迟后重新订阅
                    return b_2.j(retryDelayMillis);
                }

                // Past the limit, the original throwable is wrapped and returned instead of a
                // delay.
                Objects.requireNonNull(throwable, "throwable is null");
                a_2.d_2<Object> event = new a_2.d_2<>(throwable);
                return new d_2<>(event);
            }
        };

        // 对错误流做 flatMap
        Objects.requireNonNull(throwableObservable);
        int bufferSize = x1.a_2.a;
        f_2.O(Integer.MAX_VALUE, "maxConcurrency");
        f_2.O(bufferSize, "bufferSize");
        b_2 result;
        // When the source is an h2.b_2, its value is mapped directly without a buffered stage. A
        // null value yields e2.c_2.b.
        if (throwableObservable instanceof h2.b_2) {
            Object value = ((h2.b_2) throwableObservable).a();
            result = value == null ? e2.c_2.b : new i_2<>(value, mapper);
        } else {
            result = new e2.e_2<>(throwableObservable, mapper, bufferSize);
        }
        return result;
    }

}
