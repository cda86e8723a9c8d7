package com.valdanor.pinduoduo.event;

import com.valdanor.pinduoduo.event.init.EventModuleConfig;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Loads the host's ServiceProvider once and keeps its EventModuleConfig. Without a provider the
 * config is empty, and each user of a class falls back to its default.
 */
public class EventServiceLoader {
    public static final EventModuleConfig service = load();

    private static EventModuleConfig load() {
        Iterator<ServiceProvider> providers =
                ServiceLoader.load(ServiceProvider.class, EventServiceLoader.class.getClassLoader()).iterator();
        return providers.hasNext() ? providers.next().getService() : new EventModuleConfig();
    }
}
