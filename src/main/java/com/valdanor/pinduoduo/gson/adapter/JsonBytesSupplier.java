/*
 * Turns a map into JSON bytes on demand, using a Gson fetched afresh from the given supplier on
 * each get call.
 */
package com.valdanor.pinduoduo.gson.adapter;

import com.google.gson.Gson;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.Map;

public final class JsonBytesSupplier implements Supplier<byte[]> {
    public final Supplier<Gson> gsonSupplier;
    public final Map<?, ?> data;

    public JsonBytesSupplier(Supplier<Gson> gsonSupplier, Map<?, ?> data) {
        this.gsonSupplier = gsonSupplier;
        this.data = data;
    }

    @Override
    public byte[] get() {
        byte[] bytes;
        try {
            // getBytes uses the platform default charset; a null Gson from the supplier throws a
            // NullPointerException, which the catch below also turns into an empty array.
            bytes = gsonSupplier.get().toJson(data).getBytes();
        } catch (RuntimeException e) {
            // serialization failure yields an empty body
            e.printStackTrace();
            bytes = new byte[0];
        }
        return bytes;
    }
}
