/*
 * Supplies the shared UnsupportedExecutor, so anything run through the supplied executor fails
 * with an UnsupportedOperationException.
 */
package com.valdanor.pinduoduo.init.support.executor;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class ExecutorSupplier implements Supplier {

    public static final ExecutorSupplier INSTANCE = new ExecutorSupplier();

    @Override
    public Object get() {
        return UnsupportedExecutor.INSTANCE;
    }
}
