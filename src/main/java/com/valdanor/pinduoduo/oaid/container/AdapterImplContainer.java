/*
 * Resolves implementations of adapter interfaces by calling a static loader method through
 * reflection, then caches one result per interface class. getInstance reads the shared map without
 * a lock, then locks on the class object, checks again and loads on demand. Only non-null results
 * are stored, so a failed lookup is retried on the next call. The loader method is looked up once
 * and reused, and load failures are logged through whatever ILogger is already cached.
 */
package com.valdanor.pinduoduo.oaid.container;

import androidx.annotation.NonNull;

import app.util.StringHelper;

import com.valdanor.pinduoduo.oaid.interfaces.ILogger;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterImplContainer {
    /**
     * Resolved on the first load and reused after that; concurrent first calls may each resolve
     * it, which gives the same method.
     */
    public static Method implLoaderMethod;
    /**
     * ConcurrentHashMap lets getInstance read without a lock, and it rejects null values.
     */
    public static final Map<Class<?>, Object> instanceCache = new ConcurrentHashMap();

    public AdapterImplContainer() {
    }

    public static <T> T loadInterfaceImplOnDemand(@NonNull Class<T> aClass) {
        try {
            if (implLoaderMethod == null) {
                Class loaderClass = Class.forName("com.valdanor.pinduoduo.oaid.ImplLoader");
                implLoaderMethod = loaderClass.getDeclaredMethod("getRealImplInstance", Class.class);
                implLoaderMethod.setAccessible(true);
            }

            return (T) implLoaderMethod.invoke((Object) null, aClass);
        } catch (Exception e) {
            Map map = instanceCache;
            // The logger is read straight from the cache, not through getInstance, so logging
            // cannot start another load; with no cached logger the error is dropped.
            ILogger logger = (ILogger) map.get(ILogger.class);
            String msg = StringHelper.builderFrom("loadInterfaceImplOnDemand fail: ").append(aClass.getSimpleName()).toString();
            if (logger != null) {
                logger.e("Oaid.AdapterImplContainer", msg, e);
            }

            return null;
        }
    }

    @NonNull
    public static <T> T getInstance(@NonNull Class<T> aClass) {
        Map map = instanceCache;
        Object instance = null;

        try {
            instance = map.get(aClass);
        } catch (ClassCastException ignored) {
        }

        if (instance != null) {
            return (T) instance;
        } else {
            // Locking on the requested Class lets different interfaces load in parallel, while
            // callers of the same interface load it once.
            synchronized (aClass) {
                map = instanceCache;
                instance = map.get(aClass);
                if (instance == null) {
                    instance = loadInterfaceImplOnDemand(aClass);
                    if (instance != null) {
                        map.put(aClass, instance);
                    }
                }
            }

            return (T) instance;
        }
    }
}
