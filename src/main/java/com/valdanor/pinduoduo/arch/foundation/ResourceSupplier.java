package com.valdanor.pinduoduo.arch.foundation;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public interface ResourceSupplier {

    /**
     * The mapper may be null; the result is a supplier, so the client is built when get is called.
     */
    Supplier<OkHttpClient> clientWith(@Nullable Function<OkHttpClient, OkHttpClient> mapper);

    JsonBodyBuilder newJsonBuilder();

    Supplier<Gson> gsonWith(@Nullable Function<Gson, Gson> mapper);

    Supplier<Gson> safeGson();

    Handler main();

    /** The foundation's pool for I/O work, shared and made on first use. */
    Supplier<ExecutorService> io();

    /** The foundation's one scheduling thread, shared and made on first use. */
    Supplier<ScheduledExecutorService> scheduledSingle();

    interface JsonBodyBuilder {
        JsonBodyBuilder put(String key, @Nullable Object value);

        /**
         * Value comes from the supplier rather than being fixed at put time.
         */
        JsonBodyBuilder putSupplier(String key, Supplier<?> valueSupplier);

        RequestBody build();
    }
}
