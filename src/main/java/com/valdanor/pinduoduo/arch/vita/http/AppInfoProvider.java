package com.valdanor.pinduoduo.arch.vita.http;

import androidx.annotation.NonNull;

/**
 * The app facts sent with each request to the component server.
 */
public interface AppInfoProvider {

    @NonNull
    String channel();

    @NonNull
    String appVersion();

    @NonNull
    String buildNo();

    @NonNull
    String deviceId();

    /**
     * Unlike the other values, this one may be null.
     */
    String subType();

    @NonNull
    String network();

    @NonNull
    String operator();

    long internalNo();
}
