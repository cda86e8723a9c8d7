package com.valdanor.pinduoduo.event.center;

import android.util.Pair;

import com.valdanor.pinduoduo.event.storage.EventStorage;
import com.valdanor.pinduoduo.event.thread.EventThreads;

import java.util.Set;

/**
 * Runs on the db thread at start: for every url and priority that still has stored events, it
 * opens that domain on the event thread, so the events left from an earlier run are loaded and
 * sent.
 */
public final class LocalEventDispatchTask implements Runnable {
    public final EventCenter center;

    public LocalEventDispatchTask(EventCenter center) {
        this.center = center;
    }

    @Override
    public void run() {
        // Storage is read here on the db thread; domains are only touched on the event thread.
        Set<Pair<String, Integer>> priorities = EventStorage.getStorage().getPriorities();
        if (priorities == null) {
            return;
        }
        for (final Pair<String, Integer> pair : priorities) {
            // Entries with a null url or a null priority are skipped.
            if (pair.first == null || pair.second == null) {
                continue;
            }
            // One post per url and priority pair, so each domain is created and flushed on the
            // event thread.
            EventThreads.eventThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    center.getDomain(pair.first, pair.second).scheduleFlush();
                }
            });
        }
    }
}
