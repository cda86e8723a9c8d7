/*
 * Supplier that returns the object given at construction on every get call, without recomputing or
 * copying it.
 */
package com.valdanor.pinduoduo.functions;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class ValueSupplier implements Supplier {
    public final Object value;

    public ValueSupplier(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
