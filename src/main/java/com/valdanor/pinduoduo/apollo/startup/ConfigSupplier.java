package com.valdanor.pinduoduo.apollo.startup;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class ConfigSupplier implements Supplier {

    public final SaveToKvTask holder;

    @Override
    public final Object get() {
        // Reads holder.manager.kvStore on every call rather than at construction, so callers see
        // the current config.
        return holder.manager.kvStore;
    }

    public ConfigSupplier(SaveToKvTask holder) {
        this.holder = holder;
    }
}  // end class [ConfigSupplier]
