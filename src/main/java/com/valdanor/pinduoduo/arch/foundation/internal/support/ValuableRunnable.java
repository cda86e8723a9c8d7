/*
 * Runs a Callable and reports its outcome to a BaseValuable, as a Runnable that can be handed to
 * an Executor.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;

import java.util.concurrent.Callable;

public final class ValuableRunnable implements Runnable {

    public final Valuables.BaseValuable valuable;
    public final Callable callable;

    public ValuableRunnable(Valuables.BaseValuable valuable, Callable callable) {
        this.valuable = valuable;
        this.callable = callable;
    }

    @Override
    public void run() {
        // On success the value goes with a null error. When an Exception is thrown, a null result
        // goes with that exception.
        Object result = null;
        Exception error;
        try {
            result = callable.call();
            error = null;
        } catch (Exception e) {
            error = e;
        }
        valuable.onComplete(result, error, true);
    }
}
