/*
 * Builds a Gson whose serializer writes any Supplier as the JSON of the value it supplies.
 */
package com.valdanor.pinduoduo.gson.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public final class GsonCreator implements Function<Gson, Gson> {
    public static final GsonCreator instance = new GsonCreator();

    @Override
    public Gson apply(Gson input) {
        // The input Gson is ignored; each call returns a new instance with default settings plus
        // the Supplier hierarchy adapter.
        return new GsonBuilder()
            .registerTypeHierarchyAdapter(Supplier.class, SupplierJsonSerializer.instance)
            .create();
    }
}
