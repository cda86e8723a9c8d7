package com.valdanor.core.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import config.api.ConfigChangeListener;
import config.api.ConfigService;

/**
 * The app's entry to remote configuration. Until start-up names an implementation, every key has
 * its default value and no listener is kept.
 */
public class Configuration {
    private static final Configuration INSTANCE = new Configuration();
    /**
     * A plain HashMap, so it is read and written only under the class lock that implOf holds. An
     * entry stays for the life of the process.
     */
    private static final Map<Class<?>, Object> implementations = new HashMap<>();

    private volatile Class<? extends ConfigService> implClass;
    private volatile ConfigService service;

    public static Configuration getInstance() {
        return INSTANCE;
    }

    /**
     * The one instance of an implementation class, made with its no-argument constructor and shared
     * by every entry that names the class.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T implOf(Class<? extends T> clazz) {
        Object instance = implementations.get(clazz);
        if (instance == null) {
            try {
                // The class needs a no-argument constructor. Exceptions from the constructor
                // arrive wrapped in InvocationTargetException, so they too become
                // IllegalStateException, nothing is cached, and the next call tries again.
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + clazz.getName(), e);
            }
            implementations.put(clazz, instance);
        }
        return (T) instance;
    }

    /** Names the implementation; it is created on first use. */
    public void init(Class<? extends ConfigService> implClass) {
        this.implClass = implClass;
        // Clearing the service makes the next use create one from the new class.
        this.service = null;
    }

    @Nullable
    private ConfigService service() {
        // This is not locked. A race only stores the same instance twice, since implOf returns one
        // instance per class.
        ConfigService current = service;
        if (current == null && implClass != null) {
            current = implOf(implClass);
            service = current;
        }
        return current;
    }

    @Nullable
    public String getConfiguration(@NonNull String key, @Nullable String defValue) {
        ConfigService current = service();
        // With no implementation, the caller's default comes back, null included.
        return current == null ? defValue : current.getConfiguration(key, defValue);
    }

    public boolean registerListener(@NonNull String key, @NonNull ConfigChangeListener listener) {
        ConfigService current = service();
        // False when no implementation is named; the listener is then not kept anywhere.
        return current != null && current.registerListener(key, listener);
    }

    public boolean staticRegisterListener(@NonNull String key, boolean flag, @NonNull ConfigChangeListener listener) {
        ConfigService current = service();
        return current != null && current.staticRegisterListener(key, flag, listener);
    }
}
