/*
 * Holds a value that arrives later through set and can be transformed before or after it arrives.
 * set runs the input through a first function and then a replaceable second one, stores the result
 * and opens the latch; create, which CachedSupplier's get calls, blocks until then. override
 * either swaps the second function before set or applies the new function to the stored value
 * afterwards, and clears the cache so the next get reads value again.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.util.function;

import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

public class FunctionalSupplier<T> extends CachedSupplier<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private T value;//ok to use non-volatile: used in create + countDown
    private DoubleFunction<T> function;

    public FunctionalSupplier(Function<T, T> firstDoWithT, Function<T, T> thenDoWithT) {
        function = new DoubleFunction<>(firstDoWithT, thenDoWithT);
    }

    @Override
    public T create() {
        for (; ; ) {
            try {
                latch.await();
                return value;
            } catch (InterruptedException e) {
                //ignore it
            }
        }
    }

    public void override(Function<T, T> thenDoWithT) {
        if (value != null) {
            value = thenDoWithT.apply(value);
        } else {
            // Replaces the pending second step rather than chaining onto it.
            function.setThen(thenDoWithT);
        }
        // just clean ref cache wrapped T and let @CachedSupplier#create re-create wrapped T
        ref.set(null);
    }

    public void set(T input) {
        Objects.requireNonNull(input);
        // For example, a first function x -> x + 1 and a second function x -> x * 2 turn set(3)
        // into 8.
        value = function.apply(input);
        function = null;
        latch.countDown();
    }

    public static class DoubleFunction<T> implements Function<T, T> {

        private Function<T, T> then;
        private final Function<T, T> first;

        public DoubleFunction(Function<T, T> first) {
            this(first, Functions.<T>identity());
        }

        public DoubleFunction(Function<T, T> first, Function<T, T> then) {
            this.first = first;
            this.then = then;
        }

        @Override
        public T apply(T input) {
            return then.apply(first.apply(input));
        }

        public void setThen(Function<T, T> then) {
            this.then = then;
        }
    }
}
