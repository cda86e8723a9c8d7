/*
 * Lazily obtains the shared StatsSink from the remote-config provider using double-checked
 * locking. When no sink can be created, it hands out an empty default sink instead.
 */
package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigProvider;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.remoteconfig.StatsSink;

public class ControlCenterHolder {
    /**
     * Volatile, so that the unlocked null check sees a fully constructed sink that another thread
     * published under the lock.
     */
    public static volatile StatsSink controlCenter;
    /**
     * Defines no members of its own, so every call on it uses whatever StatsSink already provides.
     */
    public static StatsSink defaultControlCenter = new StatsSink() {
    };

    public static StatsSink getControlCenter() {
        if (controlCenter == null) {
            synchronized (ControlCenterHolder.class) {
                if (controlCenter == null) {
                    ConfigProvider rcProvider = RemoteConfig.provider;
                    if (rcProvider != null) {
                        controlCenter = rcProvider.createStatsSink();
                    }
                    // The fallback is returned without being stored. The field stays null, so the
                    // next call retries creation under the lock.
                    if (controlCenter == null) {
                        Logger.w("Apollo.ControlCenterHelper", "getControlCenter get default control rcProvider: " + rcProvider);
                        return defaultControlCenter;
                    }
                }
            }
        }
        return controlCenter;
    }
}
