package com.valdanor.pinduoduo.arch.foundation.function;

/**
 * Takes a value and returns nothing.
 */
public interface Consumer<T> {
    void accept(T t);
}
