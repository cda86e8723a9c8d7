/*
 * Applies a mapping function to an upstream value and completes the MapValuable with the mapped
 * result, or with the exception the function throws.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;
import com.valdanor.pinduoduo.arch.foundation.function.EFunction;
import com.valdanor.pinduoduo.arch.foundation.internal.Valuables;

public final class MapConsumer implements Consumer {

    public final Valuables.MapValuable valuable;
    public final EFunction function;

    public MapConsumer(Valuables.MapValuable valuable, EFunction function) {
        this.valuable = valuable;
        this.function = function;
    }

    @Override
    public void accept(Object v) {
        // When the valuable is already canceled, the function is skipped and nothing is completed.
        if (!valuable.isCanceled()) {
            Object result;
            try {
                // Unlike ErrorResumeConsumer, a null result is accepted and passed on.
                result = function.apply(v);
            } catch (Exception e) {
                // The return keeps the failing path from also completing with a result.
                valuable.onComplete(null, e, true);
                return;
            }
            valuable.onComplete(result, null, true);
        }
    }
}
