/*
 * Callback contract that QuickCallBizLogic forwards each call to. An implementation must supply
 * every method except onRequestFinished, which does nothing unless overridden. Nullable returns
 * let QuickCallBizLogic fall back to null or defaults without one.
 */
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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public interface QuickCallBizDelegate {
    /**
     * Implementations see this only once registered; until then QuickCallBizLogic answers with
     * defValue itself.
     */
    boolean getBooleanConfig(@NonNull String key, boolean defValue);

    @Nullable
    Call interceptRequest(@NonNull Request request, @NonNull Options options);

    void reportError(@Nullable String errMsg, @Nullable RequestDetailModel detail);

    void release(@Nullable Object object);

    @Nullable
    Call interceptResponse(@NonNull Request request, @NonNull Options options);

    @Nullable
    QuickResponse parseResponse(@Nullable Response rb, @Nullable Type responseType, @Nullable QuickCall call) throws NeedReturnException, IOException;

    /**
     * Told when a quick call has delivered its result, with the request's metrics.
     */
    default void onRequestFinished(@Nullable String traceId, @NonNull RequestDetailModel detail) {
    }

}
