package com.valdanor.pinduoduo.arch.foundation.function;

/**
 * FunctionInterface: Function<T, R> that can throw an exception
 */
public interface EFunction<T, R> {

    /**
     * Lets a mapping step throw checked exceptions instead of wrapping them.
     */
    R apply(T t) throws Exception;
}
