/*
 * Supplier that returns the string fixed at construction, null included, on every get call.
 */
package com.valdanor.pinduoduo.gson.adapter;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class StringSupplier implements Supplier<String> {
    public final String value;

    public StringSupplier(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }
}
