/*
 * Function that returns its argument unchanged; one shared instance serves every caller because it
 * holds no state.
 */
package com.valdanor.pinduoduo.functions;

import com.valdanor.pinduoduo.arch.foundation.function.Function;

public final class IdentityFunction implements Function {
    public static final IdentityFunction instance = new IdentityFunction();

    @Override
    public Object apply(Object input) {
        return input;
    }
}
