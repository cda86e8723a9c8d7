/*
 * Holds header and parameter maps for a CDN request. addOption writes only to parameters, and it
 * logs and skips a null key or value, which ConcurrentHashMap would reject.
 */
package app.cdn.request;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CdnOptions {

    public final Map<String, String> headers = new ConcurrentHashMap<>();
    public final Map<String, String> parameters = new ConcurrentHashMap<>();

    public void addOption(@NonNull String key, @NonNull String value) {
        if (key == null || value == null) {
            Logger.w("Cdn.Options", "key or value may be null, key:" + key + ", value:" + value);
            return;
        }
        parameters.put(key, value);
    }
}
