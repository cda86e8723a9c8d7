package com.valdanor.pinduoduo.arch.foundation.function;

/**
 * Tells whether a value passes a test.
 */
public interface Predicate<T> {
    boolean test(T t);
}
