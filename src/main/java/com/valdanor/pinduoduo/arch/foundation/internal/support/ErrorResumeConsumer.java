/*
 * Receives a failure, turns it into a replacement value with the given function, and completes the
 * OnErrorResumeValuable with either that value or a new error.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.function.EFunction;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;

public final class ErrorResumeConsumer implements Consumer {

    public final Valuables.OnErrorResumeValuable valuable;
    public final EFunction function;

    public ErrorResumeConsumer(Valuables.OnErrorResumeValuable valuable, EFunction function) {
        this.valuable = valuable;
        this.function = function;
    }

    @Override
    public void accept(Object o) {
        Exception e = (Exception) o;
        // A canceled valuable is left untouched, so the function is never run for it and nothing
        // is completed.
        if (!valuable.isCanceled()) {
            Object result;
            try {
                // An exception thrown by the function or by the null check completes the valuable
                // with that new exception in place of the original one. The return below keeps
                // this path from also completing with a result.
                result = Objects.requireNonNull(function.apply(e), "onErrorResume returns null");
            } catch (Exception e1) {
                valuable.onComplete(null, e1, true);
                return;
            }
            valuable.onComplete(result, null, true);
        }
    }
}
