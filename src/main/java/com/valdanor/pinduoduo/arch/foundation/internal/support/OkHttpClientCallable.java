/*
 * Builds an OkHttpClient with 15-second connect, read and write timeouts and the
 * SecurityInterceptor from ResourceSupplierImpl.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.internal.ResourceSupplierImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpClientCallable implements Callable {

    public static final OkHttpClientCallable INSTANCE = new OkHttpClientCallable();

    @Override
    public Object call() {
        // Each call() builds a new client with its own connection pool and dispatcher, so the
        // result has to be kept for reuse.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        // addInterceptor registers it as an application interceptor, which runs once per call
        // rather than once per network request.
        builder.addInterceptor(new ResourceSupplierImpl.SecurityInterceptor());
        return builder.build();
    }
}
