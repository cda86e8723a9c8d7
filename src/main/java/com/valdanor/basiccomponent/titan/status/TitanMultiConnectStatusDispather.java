package com.valdanor.basiccomponent.titan.status;

import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.ITitanMultiConnectStatusListener;
import com.valdanor.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the listeners of each link type under ids from one counter, and hands each status of a link
 * type to its listeners.
 */
public class TitanMultiConnectStatusDispather {
    private static final String TAG = "TitanMultiConnectStatusDispather";

    /**
     * The map goes from link type to a map of id to listener. An inner map stays until
     * unregisterAllListener.
     */
    private static final ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ITitanMultiConnectStatusListener>> listeners = new ConcurrentHashMap<>();

    private static final AtomicInteger idGen = new AtomicInteger(0);

    /**
     * @return the id that unregisters the listener, -1 for a null listener
     */
    public static int registerListener(int type, ITitanMultiConnectStatusListener listener) {
        if (listener == null) {
            Logger.e(TAG, "registerListener listener null, type:%d", type);
            return -1;
        }
        // The get is followed by putIfAbsent, so two threads registering a new type at once share
        // one map.
        ConcurrentHashMap<Integer, ITitanMultiConnectStatusListener> typeListeners = listeners.get(type);
        if (typeListeners == null) {
            typeListeners = new ConcurrentHashMap<>();
            ConcurrentHashMap<Integer, ITitanMultiConnectStatusListener> old = listeners.putIfAbsent(type, typeListeners);
            if (old != null) {
                typeListeners = old;
            }
        }
        // Ids are unique across all types, so unregistering needs the type the listener was
        // registered under.
        int id = idGen.getAndIncrement();
        typeListeners.put(id, listener);
        Logger.i(TAG, "registerListener type:%d, listener:%s, id:%d", type, listener, id);
        return id;
    }

    public static void unregisterListener(int type, int id) {
        Logger.i(TAG, "unregisterListener type:%d, id:%d", type, id);
        ConcurrentHashMap<Integer, ITitanMultiConnectStatusListener> typeListeners = listeners.get(type);
        if (typeListeners != null) {
            typeListeners.remove(id);
        }
    }

    public static void unregisterAllListener(int type) {
        Logger.i(TAG, "unregisterAllListener type:%d", type);
        // The whole map is dropped, and ids already handed out for it remove nothing afterwards.
        // The next register for this type makes a new map.
        listeners.remove(type);
    }

    /**
     * A listener that throws is logged; the others still get the status.
     */
    public static void dispatchConnectStatus(int type, int status, @Nullable String ip) {
        ConcurrentHashMap<Integer, ITitanMultiConnectStatusListener> typeListeners = listeners.get(type);
        if (typeListeners == null || typeListeners.isEmpty()) {
            Logger.w(TAG, "dispatchConnectStatus type:%d, status:%d, no listener", type, status);
            return;
        }
        // The loop walks a live concurrent view. A listener added or removed during dispatch may
        // or may not be called, and no ConcurrentModificationException is thrown.
        for (Map.Entry<Integer, ITitanMultiConnectStatusListener> entry : typeListeners.entrySet()) {
            try {
                entry.getValue().onConnectionChange(type, status, ip);
            } catch (Throwable t) {
                Logger.e(TAG, "dispatchConnectStatus id:%d, e:%s", entry.getKey(), t.toString());
            }
        }
    }
}
