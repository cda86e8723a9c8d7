/*
 * Supplier that creates a new object on each get call for its type token, via construct on the
 * entry GsonUtil.emptyCons returns for that token.
 */
package com.valdanor.pinduoduo.gson.factory;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.util.GsonUtil;

public final class TypeTokenSupplier implements Supplier<Object> {
    public final TypeToken<?> typeToken;

    public TypeTokenSupplier(TypeToken<?> typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public Object get() {
        return GsonUtil.emptyCons.get(typeToken).construct();
    }
}
