/*
 * Ignores its input and always returns the value given at construction, which may be null.
 */
package com.valdanor.pinduoduo.init.support.executor;

import com.valdanor.pinduoduo.arch.foundation.function.EFunction;

public final class ConstantFunction implements EFunction {

    public final Object value;

    public ConstantFunction(Object value) {
        this.value = value;
    }

    @Override
    public Object apply(Object o) {
        return value;
    }
}
