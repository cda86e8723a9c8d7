/*
 * Either throws the exception given at construction or, when that exception is null, returns the
 * stored value.
 */
package com.valdanor.pinduoduo.init.support.executor;

import java.util.concurrent.Callable;

public final class ThrowingCallable implements Callable {

    public final Exception exception;
    public final Object value;

    public ThrowingCallable(Exception exception, Object value) {
        this.exception = exception;
        this.value = value;
    }

    @Override
    public Object call() throws Exception {
        Object value = this.value;
        if (exception != null) {
            // A non-null exception wins even when a value was also supplied, and the same
            // exception instance is rethrown on every call.
            throw exception;
        }
        return value;
    }
}
