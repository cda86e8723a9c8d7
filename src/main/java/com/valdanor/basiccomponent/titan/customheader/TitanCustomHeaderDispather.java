package com.valdanor.basiccomponent.titan.customheader;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the custom header handlers of each extension (header name) under ids from one counter, and
 * hands a received header to the handlers of its name.
 */
public class TitanCustomHeaderDispather {
    private static final String TAG = "TitanCustomHeaderDispather";

    /**
     * The map goes from extension to a map of id to handler. An inner map stays after its last
     * handler is unregistered.
     */
    private static final ConcurrentHashMap<String, ConcurrentHashMap<Integer, TitanCustomHeaderHandler>> handlers = new ConcurrentHashMap<>();

    private static final AtomicInteger idGen = new AtomicInteger(0);

    /**
     * @return the id that unregisters the handler, -1 for an empty extension or a null handler
     */
    public static int registerHandler(String extension, TitanCustomHeaderHandler handler) {
        if (TextUtils.isEmpty(extension) || handler == null) {
            Logger.e(TAG, "registerHandler extension:%s, handler:%s invalid", extension, handler);
            return -1;
        }
        // The get is followed by putIfAbsent, so two threads registering a new extension at once
        // share one map. The map of the thread that lost is dropped.
        ConcurrentHashMap<Integer, TitanCustomHeaderHandler> extensionHandlers = handlers.get(extension);
        if (extensionHandlers == null) {
            extensionHandlers = new ConcurrentHashMap<>();
            ConcurrentHashMap<Integer, TitanCustomHeaderHandler> old = handlers.putIfAbsent(extension, extensionHandlers);
            if (old != null) {
                extensionHandlers = old;
            }
        }
        // Ids are unique across all extensions. Unregistering needs the extension the handler was
        // registered under, and any other extension removes nothing.
        int id = idGen.getAndIncrement();
        extensionHandlers.put(id, handler);
        Logger.i(TAG, "registerHandler extension:%s, id:%d", extension, id);
        return id;
    }

    public static void unregisterHandler(String extension, int id) {
        Logger.i(TAG, "unregisterHandler extension:%s, id:%d", extension, id);
        if (TextUtils.isEmpty(extension)) {
            return;
        }
        ConcurrentHashMap<Integer, TitanCustomHeaderHandler> extensionHandlers = handlers.get(extension);
        if (extensionHandlers != null) {
            extensionHandlers.remove(id);
        }
    }

    /**
     * Hands headers.get(extension) to each handler of the extension.
     *
     * @return whether a handler got it
     */
    public static boolean handleCustomHeaders(String extension, Map<String, String> headers) {
        if (TextUtils.isEmpty(extension) || headers == null) {
            return false;
        }
        ConcurrentHashMap<Integer, TitanCustomHeaderHandler> extensionHandlers = handlers.get(extension);
        if (extensionHandlers == null || extensionHandlers.isEmpty()) {
            Logger.w(TAG, "handleCustomHeaders extension:%s, no handler", extension);
            return false;
        }
        // The value is null when the headers have no entry for the extension, and the handlers are
        // still called.
        String value = headers.get(extension);
        for (TitanCustomHeaderHandler handler : extensionHandlers.values()) {
            try {
                handler.onCustomHeader(extension, value);
            } catch (Throwable t) {
                Logger.e(TAG, "handleCustomHeaders extension:%s, e:%s", extension, t.toString());
            }
        }
        // The result is true once any handler exists, even if every handler threw.
        return true;
    }
}
