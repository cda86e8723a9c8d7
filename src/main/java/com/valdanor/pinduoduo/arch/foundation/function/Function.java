package com.valdanor.pinduoduo.arch.foundation.function;

/**
 * Maps one value to another.
 */
public interface Function<T, R> {
    R apply(T t);
}
