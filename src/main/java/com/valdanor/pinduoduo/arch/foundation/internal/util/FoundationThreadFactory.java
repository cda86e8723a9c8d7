/*
 * Creates non-daemon threads named "<pool>-fdpool-<P>-<T>", where P counts factories across the
 * process and T counts threads within one factory; for example, the second factory built for "io"
 * names its first thread "io-fdpool-2-1".
 */
package com.valdanor.pinduoduo.arch.foundation.internal.util;

import androidx.annotation.Nullable;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FoundationThreadFactory implements ThreadFactory {

    public static final AtomicInteger poolNumber = new AtomicInteger(1);
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;

    public FoundationThreadFactory(String threadPoolName) {
        namePrefix = threadPoolName + "-fdpool-" + poolNumber.getAndIncrement() + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new FoundationThread(runnable, namePrefix + threadNumber.getAndIncrement());
    }

    public static class FoundationThread extends Thread {

        public FoundationThread(@Nullable Runnable target, String name) {
            // A null group lets Thread choose the group; a stack size of 0 means none is
            // requested.
            super(null, target, name, 0);
            setDaemon(false);
        }
    }
}
