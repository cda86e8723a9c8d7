/*
 * Untyped Supplier holding one already-parsed ExpEntity, fixed at construction and returned
 * unchanged on every get().
 */
package com.valdanor.pinduoduo.apollo.abexp;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class EntitySupplier implements Supplier {

    public final ExpTrackConfigs.ExpEntity entity;

    public EntitySupplier(ExpTrackConfigs.ExpEntity entity) {
        this.entity = entity;
    }

    @Override
    public final Object get() {
        return entity;
    }
}
