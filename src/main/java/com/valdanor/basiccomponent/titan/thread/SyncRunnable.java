/*
 * Wraps a runnable and sets an atomic flag once it returns, so another thread can poll isDone.
 */
package com.valdanor.basiccomponent.titan.thread;

import java.util.concurrent.atomic.AtomicBoolean;

public class SyncRunnable implements Runnable {

    public Runnable actualRunnable;
    public AtomicBoolean done;

    public SyncRunnable(final Runnable runnable) {
        done = new AtomicBoolean(false);
        this.actualRunnable = runnable;
    }

    public Boolean isDone() {
        return done.get();
    }

    @Override
    public void run() {
        actualRunnable.run();
        // This is reached only on a normal return; if the wrapped run throws, done stays false.
        done.set(true);
    }

}
