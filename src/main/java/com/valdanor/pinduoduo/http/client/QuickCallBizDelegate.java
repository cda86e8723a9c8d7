package com.valdanor.pinduoduo.http.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.http.api.Options;
import com.valdanor.pinduoduo.arch.quickcall.NeedReturnException;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.b0;
import okhttp3.d0;
import okhttp3.e_2;

/**
 * Hooks that the quick-call path hands off to a business layer. Every method may be left
 * unimplemented by the caller, which then falls back to defaults.
 */
public interface QuickCallBizDelegate {
    boolean getBooleanConfig(@NonNull String key, boolean defValue);

    /**
     * A null return means the request is not intercepted and proceeds normally.
     */
    @Nullable
    e_2 interceptRequest(@NonNull b0 request, @NonNull Options options);

    void reportError(@Nullable String errMsg, @Nullable RequestDetailModel detail);

    void release(@Nullable Object object);

    /**
     * A null return means the response passes through unchanged.
     */
    @Nullable
    e_2 interceptResponse(@NonNull b0 request, @NonNull Options options);

    /**
     * May return null when there is nothing to parse, and may throw NeedReturnException to make
     * the caller stop early.
     */
    @Nullable
    QuickResponse parseResponse(@Nullable d0 rb, @Nullable Type responseType, @Nullable QuickCall call) throws NeedReturnException, IOException;

}
