/*
 * Rejects every command by throwing an UnsupportedOperationException without running it.
 */
package com.valdanor.pinduoduo.init.support.executor;

import java.util.concurrent.Executor;

public final class UnsupportedExecutor implements Executor {

    public static final UnsupportedExecutor INSTANCE = new UnsupportedExecutor();

    @Override
    public void execute(Runnable command) {
        // The Runnable is never run, so submitted work is dropped and the caller sees the
        // exception.
        throw new UnsupportedOperationException("Can't use Schedulers.upStream() directly.");
    }
}
