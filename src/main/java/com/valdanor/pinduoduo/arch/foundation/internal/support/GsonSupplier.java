/*
 * Supplies a Gson instance built from the builder that GsonUtil.safeGson() returns.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.util.GsonUtil;

public final class GsonSupplier implements Supplier {

    public static final GsonSupplier INSTANCE = new GsonSupplier();

    @Override
    public Object get() {
        // Each get() calls create() again, so callers receive a new Gson rather than a cached one.
        return GsonUtil.safeGson().create();
    }
}
