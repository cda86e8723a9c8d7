/*
 * Lazily produces and caches one value: get returns what ref holds, otherwise calls the subclass's
 * create and publishes the result by compare-and-set.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.util.function;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CachedSupplier<T> implements Supplier<T> {

    /**
     * Public so subclasses can reset it to null, which makes the next get call create again.
     */
    public final AtomicReference<T> ref = new AtomicReference<>(null);

    @Override
    public T get() {
        for (; ; ) {
            T value = ref.get();
            if (value != null) {
                return value;
            }
            value = create();
            if (value == null) {
                continue;
            }
            if (ref.compareAndSet(null, value)) {
                return value;
            }
            // another thread stored its value first; the next pass returns that one
        }
    }

    public abstract T create();
}
