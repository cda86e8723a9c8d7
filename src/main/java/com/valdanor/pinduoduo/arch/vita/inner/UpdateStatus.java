/*
 * Tracks which components are in the middle of an update and lets callers wait for those updates
 * to end. startUpdate adds an id to a set. ifUpdatingThenListen registers a listener only while
 * that id is in the set. clear empties the set, fires every registered listener once and then
 * drops them all. No method removes a single id.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateStatus {
    private final Set<String> updatingComps = new HashSet();

    @NonNull
    private final Map<String, List<Listener>> listenersMap = new HashMap();

    public interface Listener {
        void onUpdateFinish();
    }

    /**
     * Listeners run while the lock is held. The map is cleared only after all of them have been
     * called.
     */
    public synchronized void clear() {
        this.updatingComps.clear();
        Iterator<Map.Entry<String, List<Listener>>> it = this.listenersMap.entrySet().iterator();
        while (it.hasNext()) {
            for (Listener listener : it.next().getValue()) {
                listener.onUpdateFinish();
            }
        }
        this.listenersMap.clear();
    }

    /**
     * Returns the live internal set rather than a copy.
     */
    public Set<String> getUpdatingComps() {
        return this.updatingComps;
    }

    /**
     * When the id is not updating, this returns false and registers nothing, so the caller must go
     * on without waiting. A listener added twice is called twice.
     */
    public synchronized boolean ifUpdatingThenListen(@NonNull String compId, @NonNull Listener listener) {
        if (isUpdating(compId)) {
            List<Listener> list = this.listenersMap.get(compId);
            if (list == null) {
                list = new ArrayList<>();
                this.listenersMap.put(compId, list);
            }
            list.add(listener);
            return true;
        }
        return false;
    }

    public boolean isUpdating() {
        return this.updatingComps.size() > 0;
    }

    public synchronized void startUpdate(String compId) {
        this.updatingComps.add(compId);
    }

    public boolean isUpdating(String compId) {
        return this.updatingComps.contains(compId);
    }
}
