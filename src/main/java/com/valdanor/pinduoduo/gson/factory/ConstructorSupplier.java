/*
 * Supplier that creates a new object for a fixed type token on each get call, by calling construct
 * on what GsonUtil.emptyCons gives for that token.
 */
package com.valdanor.pinduoduo.gson.factory;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.util.GsonUtil;

public final class ConstructorSupplier implements Supplier<Object> {
    public final TypeToken<?> typeToken;

    public ConstructorSupplier(TypeToken<?> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public Object get() {
        return GsonUtil.emptyCons.get(typeToken).construct();
    }
}
