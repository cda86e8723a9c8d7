package com.valdanor.pinduoduo.arch.vita.module;

/**
 * Checks the installed components against the server and updates those that are out of date.
 */
public interface VitaUpdater {
    /**
     * ModuleProviderImpl hands out the fetcher cast to this type.
     */
    void execute();
}
