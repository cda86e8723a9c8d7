/*
 * Creates VitaClient instances for callers that hold a ModuleProvider.
 */
package com.valdanor.pinduoduo.vita.module.helper;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.client.DefaultVitaClient;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.module.ModuleProvider;

/**
 * 默认使用 DefaultVitaClient 作为实现
 */
public final class VitaClientFactory {

    /**
     * 固定提供 DefaultVitaClient 作为返回值
     */
    public static @NonNull
    VitaClient createVitaClient(ModuleProvider provider) {
        // A new instance is built on each call, so callers never share a client; the provider is
        // not read.
        return new DefaultVitaClient();
    }
}
