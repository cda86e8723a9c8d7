/*
 * Turns a failure into an empty SparseArray after reporting it to the InitCallback under the event
 * "Find SignatureV2 IDs failed".
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import android.util.SparseArray;

import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.EFunction;

public final class SignatureIdsFallback implements EFunction {

    public final Foundation.InitCallback callback;

    public SignatureIdsFallback(Foundation.InitCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object apply(Object o) {
        callback.onException("Find SignatureV2 IDs failed", (Exception) o);
        // A new empty SparseArray is returned each time, so downstream code gets a value instead
        // of the error. A non-Exception input fails the cast before the callback runs.
        return new SparseArray();
    }
}
