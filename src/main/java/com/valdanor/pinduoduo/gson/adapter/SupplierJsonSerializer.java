/*
 * Gson serializer that swaps a Supplier for whatever it supplies, so a field or map value holding
 * a supplier is written as the supplied value.
 */
package com.valdanor.pinduoduo.gson.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.lang.reflect.Type;

public final class SupplierJsonSerializer implements JsonSerializer<Supplier<?>> {
    public static final SupplierJsonSerializer instance = new SupplierJsonSerializer();

    @Override
    public JsonElement serialize(Supplier<?> src, Type typeOfSrc, JsonSerializationContext ctx) {
        // Going through the context lets the supplied object use Gson's other adapters, and this
        // one again if it is itself a Supplier.
        return ctx.serialize(src.get());
    }
}
