package com.valdanor.pinduoduo.event;

import com.valdanor.pinduoduo.event.init.EventModuleConfig;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Loads the host's ServiceProvider once (registered in META-INF/services) and keeps its
 * EventModuleConfig. Without a provider, or when the registered one is not in the build, the
 * config is empty, and each user of a class falls back to its default.
 */
public class EventServiceLoader {
    /**
     * Loaded once when the class initialises; every later read sees the same config.
     */
    public static final EventModuleConfig service = load();

    private static EventModuleConfig load() {
        try {
            // A broken registration can throw from hasNext or next, so both stay inside the try.
            Iterator<ServiceProvider> providers =
                    ServiceLoader.load(ServiceProvider.class, EventServiceLoader.class.getClassLoader()).iterator();
            // Only the first registered provider is used; any others are ignored.
            return providers.hasNext() ? providers.next().getService() : new EventModuleConfig();
        } catch (ServiceConfigurationError e) {
            return new EventModuleConfig();
        }
    }
}
