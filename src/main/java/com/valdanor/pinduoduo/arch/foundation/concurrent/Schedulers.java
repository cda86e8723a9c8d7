package com.valdanor.pinduoduo.arch.foundation.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Where the foundation runs work: io() on the app's reserved thread pool, main() on the main
 * thread.
 */
public final class Schedulers {
    /**
     * Built when the class loads, so every caller shares the one io executor.
     */
    private static final Scheduler IO = new Scheduler(ExecutorFactory.io());
    private static volatile Handler mainHandler;

    private Schedulers() {
    }

    public static Scheduler io() {
        return IO;
    }

    /** The shared handler of the main looper. */
    public static Handler mainHandler() {
        // Double-checked locking: the volatile field makes the handler built under the lock
        // visible to threads that skip the lock.
        if (mainHandler == null) {
            synchronized (Schedulers.class) {
                if (mainHandler == null) {
                    // It is bound to the main looper, so it can be built from any thread.
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static final class Scheduler {
        private final Executor executor;

        public Scheduler(Executor executor) {
            this.executor = executor;
        }

        public Executor executor() {
            return executor;
        }
    }
}
