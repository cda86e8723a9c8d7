/*
 * Holds the outcome of one QuickCall: the raw OkHttp response, the parsed body, the error text
 * from an unsuccessful response and a map of extras. QuickClient fills it in, and the callbacks
 * read body, raw and extras from it.
 */
package com.valdanor.pinduoduo.network.quickcall;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.basekit.http.entity.HttpError;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class QuickResponse<T> {

    @Nullable
    public final T body;

    @Deprecated
    public final String bodyString;

    @Nullable
    public final Object error;

    /**
     * The constructor replaces this default map with its argument, so extras is null whenever null
     * was passed in.
     */
    @Nullable
    public Map<String, Object> extras = new HashMap<>();
    public final Response raw;

    public QuickResponse(@Nullable Response rawResponse, @Nullable T body, @Nullable String bodyString, @Nullable HttpError error, @Nullable Map<String, Object> extras) {
        this.raw = rawResponse;
        this.body = body;
        this.bodyString = bodyString;
        this.extras = extras;
        this.error = error;
    }

    public boolean isSuccessful() {
        // Success is decided by the HTTP status alone, and raw must be non-null.
        return this.raw.isSuccessful();
    }
}
