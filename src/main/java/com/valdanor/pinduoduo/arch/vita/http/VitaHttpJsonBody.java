/*
 * Builds an OkHttp request body holding pre-serialized JSON bytes. Its Builder collects non-null
 * fields into a map and serializes the map with GsonUtils when build is called. newJsonBuilder
 * seeds the map with device, OS and app fields taken from Build and the app info provider. Callers
 * get the Builder through the JsonBodyBuilder interface.
 */
package com.valdanor.pinduoduo.arch.vita.http;

import android.app.PddActivityThread;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.GsonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class VitaHttpJsonBody extends RequestBody {
    /**
     * Declared content type; the charset matches the UTF-8 bytes that jsonToBytes produces on
     * Android.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");

    /**
     * Kept exactly as passed to the constructor, not copied. contentLength and writeTo both read
     * this array.
     */
    private final byte[] body;

    public static byte[] jsonToBytes(Map<String, Object> map) {
        String json = GsonUtils.toJson(map);
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        return json.getBytes();
    }

    public VitaHttpJsonBody(byte[] body) {
        this.body = body;
    }

    @Override
    public long contentLength() {
        return body.length;
    }

    @Override
    public MediaType contentType() {
        return JSON_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(body);
    }

    public static class Builder implements JsonBodyBuilder {
        /**
         * Fetched once, when the Builder class initializes, so the Vita provider must already be
         * set up by then.
         */
        private static final AppInfoProvider VITA_APP_INFO_PROVIDER =
                VitaContext.getVitaProvider().provideAppInfoProvider();

        /**
         * Capacity 32 leaves room for the 14 fields newJsonBuilder adds, plus any the caller puts.
         */
        private Map<String, Object> map = new HashMap<>(32);

        public static JsonBodyBuilder newJsonBuilder() {
            // Any provider value that is null is dropped by put, so the field is simply absent
            // from the JSON.
            return new Builder().put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("platform", "Android")
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("os_version_code", String.valueOf(Build.VERSION.SDK_INT))
                    .put("appid", PddActivityThread.currentApplication().getApplicationContext().getPackageName())
                    .put("device_id", VITA_APP_INFO_PROVIDER.deviceId())
                    .put("build_no", VITA_APP_INFO_PROVIDER.buildNo())
                    .put("version", VITA_APP_INFO_PROVIDER.appVersion())
                    .put("sub_type", VITA_APP_INFO_PROVIDER.subType())
                    .put("internal_no", VITA_APP_INFO_PROVIDER.internalNo())
                    .put("operator", VITA_APP_INFO_PROVIDER.operator())
                    .put("network", VITA_APP_INFO_PROVIDER.network())
                    .put("channel", VITA_APP_INFO_PROVIDER.channel());
        }

        @NonNull
        @Override
        public RequestBody build() {
            // After build the map is unmodifiable, so a later put on the same builder throws
            // UnsupportedOperationException.
            this.map = Collections.unmodifiableMap(map);
            return new VitaHttpJsonBody(jsonToBytes(map));
        }

        @NonNull
        @Override
        public JsonBodyBuilder put(@Nullable String key, @Nullable Object value) {
            // A null key or value is ignored silently; putting an existing key replaces its
            // earlier value.
            if (key != null && value != null) {
                map.put(key, value);
            }
            return this;
        }
    }

    public interface JsonBodyBuilder {
        @NonNull
        RequestBody build();

        @NonNull
        JsonBodyBuilder put(@NonNull String key, @Nullable Object value);
    }
}
