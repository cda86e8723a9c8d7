/*
 * Installs the override function held by an ObjectRefs into a FunctionalSupplier that arrives as a
 * plain object.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.internal.ResourceSupplierImpl;
import com.valdanor.pinduoduo.arch.foundation.internal.util.function.FunctionalSupplier;

public final class ObjectRefsConsumer implements Consumer {

    public final ResourceSupplierImpl.ObjectRefs refs;

    public ObjectRefsConsumer(ResourceSupplierImpl.ObjectRefs refs) {
        this.refs = refs;
    }

    /**
     * refs.overrideFunc is read at each call, not captured in the constructor. An instance that is
     * not a FunctionalSupplier fails with a ClassCastException.
     */
    @Override
    public void accept(Object instance) {
        ((FunctionalSupplier) instance).override(refs.overrideFunc);
    }
}
