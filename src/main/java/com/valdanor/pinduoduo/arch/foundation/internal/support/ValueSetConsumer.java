/*
 * Stores a fixed value into any FunctionalSupplier it is given by calling that supplier's set
 * method.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.internal.util.function.FunctionalSupplier;

public final class ValueSetConsumer implements Consumer {

    public final Object value;

    public ValueSetConsumer(Object value) {
        this.value = value;
    }

    /**
     * The same value captured at construction is set on every instance. An argument that is not a
     * FunctionalSupplier fails the cast.
     */
    @Override
    public void accept(Object instance) {
        ((FunctionalSupplier) instance).set(value);
    }
}
