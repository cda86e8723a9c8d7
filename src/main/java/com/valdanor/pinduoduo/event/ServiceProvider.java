package com.valdanor.pinduoduo.event;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.event.init.EventModuleConfig;

/**
 * Supplies the event module's configuration. The host registers its implementation as a Java
 * service (META-INF/services), where EventServiceLoader finds it.
 */
public interface ServiceProvider {
    /**
     * Callers read fields of the result, such as daoClass, without a null check.
     */
    @NonNull
    EventModuleConfig getService();
}
