/*
 * Static helpers around the foundation Supplier and Function types: a shared identity function, a
 * wrapper for a fixed value, and cache, which wraps a supplier in a CachedSupplier subclass so
 * later gets return the stored first result.
 */
package com.valdanor.pinduoduo.arch.foundation.util;

import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.util.function.CachedSupplier;
import com.valdanor.pinduoduo.functions.IdentityFunction;
import com.valdanor.pinduoduo.functions.ValueSupplier;

public class Functions {

    public static final int ZERO = 0;

    private final static Function<Object, Object> IDENTITY = IdentityFunction.instance;

    public static <T> Function<T, T> identity() {
        Function<Object, Object> f = IDENTITY;
        //noinspection unchecked
        return (Function<T, T>) f;
    }

    public static <T> Supplier<T> just(final T t) {
        return (Supplier<T>) new ValueSupplier(t);
    }

    public static <T> Supplier<T> cache(Supplier<T> supplier) {
        return new SupplierSupplier<>(supplier);
    }

    public static class SupplierSupplier<T> extends CachedSupplier<T> {

        private Supplier<T> supplier;

        public SupplierSupplier(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public T create() {
            // Reading and then clearing the field lets the wrapped supplier be released after its
            // first use; a later create finds null and returns null.
            Supplier<T> tSupplier = supplier;
            supplier = null;// drop the reference once it has been consumed
            return tSupplier != null ? tSupplier.get() : null;
        }
    }
}
