/*
 * Runs a watcher loop that turns phantom-reference notifications into callbacks. It sleeps on the
 * watchedRefs map's monitor while nothing is registered, then blocks on the reference queue until
 * a watched object becomes phantom reachable, takes that reference's callback out of the map under
 * the same lock, and runs it. Interrupts and callback errors are only logged, so the loop keeps
 * going.
 */
package com.valdanor.pinduoduo.papm.core;

import com.valdanor.pinduoduo.apm.common.FinalizeWatcher;
import app.obtedor.util.PapmUtils;

import java.lang.ref.PhantomReference;

public class FinalizeWatcherTask implements Runnable {
    public final FinalizeWatcher watcher;

    public FinalizeWatcherTask(FinalizeWatcher finalizeWatcher) {
        watcher = finalizeWatcher;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (watcher.watchedRefs) {
                // An if, not a loop: after a wake-up or an interrupt, control goes on to the queue
                // even if the map is still empty.
                if (watcher.watchedRefs.isEmpty()) {
                    try {
                        PapmUtils.logInfo("FinalizeWatcher", "finalizeCallbacks is empty, wait.");
                        watcher.watchedRefs.wait();
                    } catch (InterruptedException e) {
                        PapmUtils.logInfoWithThrowable("FinalizeWatcher", "InterruptedException 1", e);
                    }
                }
            }
            PapmUtils.logInfo("FinalizeWatcher", "finalizeCallbacks not empty, watch referenceQueue.");
            PhantomReference ref = null;
            try {
                ref = (PhantomReference) watcher.referenceQueue.remove();
            } catch (InterruptedException e) {
                PapmUtils.logInfoWithThrowable("FinalizeWatcher", "InterruptedException 2", e);
            }
            if (ref != null) {
                synchronized (watcher.watchedRefs) {
                    // Removing the entry means each callback runs at most once; a reference that
                    // is not in the map yields null and is skipped.
                    FinalizeWatcher.WatchCallback callback = watcher.watchedRefs.remove(ref);
                    PapmUtils.logInfo("FinalizeWatcher", "referenceQueue.remove: " + ref + " callback: " + callback);
                    try {
                        if (callback != null) {
                            // The callback runs while the map lock is held, so registrations wait
                            // until it returns.
                            callback.onWatch();
                        }
                    } catch (Throwable e) {
                        PapmUtils.logInfoWithThrowable("FinalizeWatcher", "onFinalize error.", e);
                    }
                }
            }
        }
    }
}
