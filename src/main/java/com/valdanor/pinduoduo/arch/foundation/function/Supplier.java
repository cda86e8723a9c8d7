package com.valdanor.pinduoduo.arch.foundation.function;

/**
 * Gives a value each time it is asked.
 */
public interface Supplier<T> {
    T get();
}
