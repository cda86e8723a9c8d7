/*
 * Untyped Supplier whose get() returns the store's current defaultEntity, so it sees a later
 * reassignment of that field.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class DefaultExpSupplier implements Supplier {

    public final AbExpNewStore store;

    public DefaultExpSupplier(AbExpNewStore store) {
        this.store = store;
    }

    @Override
    public final Object get() {
        return store.defaultEntity;
    }
}
