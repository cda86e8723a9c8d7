/*
 * Stores listener registrations per key as pairs of a soft-update flag and a listener. Content
 * listeners and experiment-key listeners follow the same rules in separate maps. Getting or
 * creating a key's list is synchronized on the outer map. Scanning and changing that list is
 * synchronized on the list itself, so registrations under different keys do not block each other.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.CompleteListener;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.KeyChangeListener;
import com.valdanor.pinduoduo.remoteconfig.ValueChangeListener;
import com.valdanor.pinduoduo.arch.config.GlobalListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * ListenerManager
 * 支持同一个key对应多个监听器
 */
public class ListenerManager {
    public static volatile ListenerManager sInstance;
    /**
     * The key may be null, because HashMap accepts a null key and the register methods allow it.
     */
    public final Map<String, List<Pair<Boolean, ContentListener>>> listenersByKey = new HashMap<>();
    public final Map<String, List<Pair<Boolean, ?>>> anyListenersByKey = new HashMap<>();
    public final Map<String, List<Pair<Boolean, CompleteListener>>> expListenersByKey = new HashMap<>();
    public final List<GlobalListener> globalListeners = new ArrayList<>();
    public final List<ValueChangeListener> cvvListeners = new ArrayList<>();
    public final List<ValueChangeListener> miscListeners = new ArrayList<>();
    public final List<KeyChangeListener> updateHandlers = new ArrayList<>();
    public final List<?> pendingEvents = new ArrayList<>();

    public static ListenerManager getInstance() {
        if (sInstance == null) {
            synchronized (ListenerManager.class) {
                if (sInstance == null) {
                    sInstance = new ListenerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Gives back the live list, not a copy. The lock covers only the return.
     */
    public synchronized List<GlobalListener> getGlobalListeners() {
        return globalListeners;
    }

    /**
     * Returns true when the listener is newly added or its flag is changed. Returns false for a
     * null listener or an existing entry with the same flag.
     */
    public boolean registerExpKeyChangeListener(@Nullable String expKey, boolean softUpdate, CompleteListener listener) {
        if (listener == null) {
            Logger.w("Apollo.ListenerManager", "registerExpKeyChangeListener listener is null");
            return false;
        }

        List<Pair<Boolean, CompleteListener>> listeners;
        // Get-or-create happens under the map's monitor, so two threads registering the same new
        // key end up with the same list.
        synchronized (expListenersByKey) {
            listeners = expListenersByKey.get(expKey);
            if (listeners == null) {
                listeners = new ArrayList<>();
                expListenersByKey.put(expKey, listeners);
            }
        }

        // 0: new listener, 1: already registered with the same flag, 2: flag updated
        int flags = 0;
        synchronized (listeners) {
            ListIterator<Pair<Boolean, CompleteListener>> iter = listeners.listIterator();
            while (iter.hasNext()) {
                Pair<Boolean, CompleteListener> next = iter.next();
                CompleteListener contentListener = next.second;
                // Matching uses equals. Example: if the list holds (true, L), calling
                // register(false, L) replaces it with (false, L) and returns true, and a second
                // call sets flags to 1 and returns false.
                if (contentListener.equals(listener)) {
                    if (softUpdate == next.first.booleanValue()) {
                        flags = 1;
                    } else {
                        flags = 2;
                        iter.set(new Pair<>(softUpdate, listener));
                    }
                }
            }
            // A new entry is added only when nothing matched, so one listener normally appears
            // only once per key.
            if (flags == 0) {
                listeners.add(new Pair<>(softUpdate, listener));
            }
        }

        return flags != 1;
    }

    /**
     * The result and the locking work as in registerExpKeyChangeListener, but over content
     * listeners.
     */
    public boolean registerListener(@Nullable String key, boolean softUpdate, ContentListener listener) {
        if (listener == null) {
            Logger.w("Apollo.ListenerManager", "registerListener listener is null");
            return false;
        }

        List<Pair<Boolean, ContentListener>> listeners;
        synchronized (listenersByKey) {
            listeners = listenersByKey.get(key);
            if (listeners == null) {
                listeners = new ArrayList<>();
                listenersByKey.put(key, listeners);
            }
        }

        // Uses the same 0/1/2 codes as registerExpKeyChangeListener.
        int sameListenerType = 0;
        synchronized (listeners) {
            ListIterator<Pair<Boolean, ContentListener>> iter = listeners.listIterator();
            while (iter.hasNext()) {
                Pair<Boolean, ContentListener> next = iter.next();
                ContentListener contentListener = next.second;
                if (contentListener.equals(listener)) {
                    if (softUpdate == next.first.booleanValue()) {
                        sameListenerType = 1;
                    } else {
                        sameListenerType = 2;
                        iter.set(new Pair<>(softUpdate, listener));
                    }
                }
            }
            if (sameListenerType == 0) {
                listeners.add(new Pair<>(softUpdate, listener));
            }
        }

        return sameListenerType != 1;
    }
}
