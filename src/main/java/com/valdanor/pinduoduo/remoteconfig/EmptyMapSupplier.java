/*
 * Supplier for ConfigHolder.headers that returns a fresh empty HashMap on every get and ignores
 * the holder.
 */
package com.valdanor.pinduoduo.remoteconfig;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.HashMap;

public class EmptyMapSupplier implements Supplier {
    public EmptyMapSupplier(RemoteConfig.ConfigHolder holder) {
    }

    @Override
    public Object get() {
        return new HashMap<>();
    }
}
