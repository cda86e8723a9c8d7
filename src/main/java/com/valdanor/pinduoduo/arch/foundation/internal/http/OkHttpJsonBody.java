/*
 * Builds OkHttp request bodies whose JSON bytes come from a supplier rather than a fixed array.
 * Builder.Factory.create reads device and app details once and seeds a Builder with them, storing
 * some entries as values and others as suppliers. Callers then add their own pairs and call build.
 * build freezes the builder and hands its map and Gson supplier to jsontoBytes, which wraps a
 * JsonBytesSupplier in Functions.cache. The resulting body asks that supplier for bytes both when
 * reporting its length and when writing.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.http;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.DeviceTools;
import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;
import com.valdanor.pinduoduo.gson.adapter.GsonCreator;
import com.valdanor.pinduoduo.gson.adapter.JsonBytesSupplier;
import com.valdanor.pinduoduo.gson.adapter.StringSupplier;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class OkHttpJsonBody extends RequestBody {

    public static final int DEFAULT_TYPE = 0;

    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");

    private final Supplier<byte[]> bodySupplier;

    public static Function<Gson, Gson> gson() {
        return GsonCreator.instance;
    }

    /**
     * The map is passed to JsonBytesSupplier as is, and the result is wrapped in Functions.cache.
     * The body calls get() in both contentLength and writeTo, so the supplier should give the same
     * bytes each time.
     */
    public static Supplier<byte[]> jsontoBytes(Map<String, Object> map, Supplier<Gson> gson) {
        return Functions.cache(new JsonBytesSupplier(gson, map));
    }

    public OkHttpJsonBody(Supplier<byte[]> bodySupplier) {
        this.bodySupplier = bodySupplier;
    }

    @Override
    public long contentLength() {
        // The reported length must equal the byte count written in writeTo, because both come from
        // the same supplier.
        return bodySupplier.get().length;
    }

    @Override
    public MediaType contentType() {
        return JSON_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(bodySupplier.get());
    }

    public static class Builder implements ResourceSupplier.JsonBodyBuilder {

        private final Supplier<Gson> gson;

        /**
         * Starts mutable with initial capacity 32, and stays mutable until build swaps it for a
         * read-only view.
         */
        private Map<String, Object> map = new HashMap<>(32);

        public static class Factory {

            private final Supplier<DeviceTools> deviceToolsSupplier;
            private final Supplier<AppTools> appToolsSupplier;
            private final Environment env;
            private final Supplier<Gson> gson;

            public Factory(Supplier<DeviceTools> deviceToolsSupplier, Supplier<AppTools> appToolsSupplier, Environment env, Supplier<Gson> gson) {
                this.deviceToolsSupplier = deviceToolsSupplier;
                this.appToolsSupplier = appToolsSupplier;
                this.env = env;
                this.gson = gson;
            }

            public ResourceSupplier.JsonBodyBuilder create() {
                final AppTools appTools = appToolsSupplier.get();
                final DeviceTools deviceTools = deviceToolsSupplier.get();

                // The channel string is read here at create time, then wrapped in a StringSupplier
                // passed through Functions.cache.
                final String channel = appTools.channelComposite();

                // put entries take their values now, at create time. putSupplier entries store the
                // supplier itself, such as the env::current method reference, so operator, screen,
                // network and env are not read during create.
                return new Builder(gson)
                        .put("brand", deviceTools.brand())
                        .put("model", deviceTools.model())
                        .put("platform", deviceTools.platform())
                        .put("os_version", deviceTools.oSVersion())
                        .put("os_version_code", String.valueOf(Build.VERSION.SDK_INT))
                        .put("device_id", appTools.deviceId())
                        .put("appid", appTools.packageName())
                        .put("build_no", String.valueOf(appTools.versionCode()))
                        .put("version", appTools.versionName())
                        .put("sub_type", appTools.subtype())
                        .put("internal_no", appTools.internalNo())
                        .putSupplier("operator", () -> deviceTools.operator())
                        .putSupplier("screen", () -> deviceTools.resolution())
                        .putSupplier("network", () -> deviceTools.simpleNetworkString())
                        .putSupplier("env", env::current)
                        .putSupplier("channel", Functions.cache(new StringSupplier(channel)));
            }
        }

        public Builder(Supplier<Gson> gson) {
            this.gson = gson;
        }

        @Override
        public RequestBody build() {
            // The original map goes to the body, while the field is replaced by an unmodifiable
            // view of it. After build, any put or putSupplier on this builder throws
            // UnsupportedOperationException.
            final Map<String, Object> map = this.map;
            this.map = Collections.unmodifiableMap(map);
            return new OkHttpJsonBody(OkHttpJsonBody.jsontoBytes(map, gson));
        }

        @Override
        public ResourceSupplier.JsonBodyBuilder put(@NonNull String key, @Nullable Object value) {
            // A null value is allowed, but the key goes through Objects.requireNonNull. Because
            // this is a HashMap, putting an existing key replaces its earlier value, including a
            // preset device field.
            map.put(Objects.requireNonNull(key), value);
            return this;
        }

        @Override
        public ResourceSupplier.JsonBodyBuilder putSupplier(@NonNull String key, @NonNull Supplier<?> supplier) {
            // Both the key and the supplier go through Objects.requireNonNull, unlike put, which
            // accepts a null value.
            map.put(Objects.requireNonNull(key), Objects.requireNonNull(supplier));
            return this;
        }
    }
}
