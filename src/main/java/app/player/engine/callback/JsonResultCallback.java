/*
 * Callback receiving an optional JSON object and an optional result payload of an empty marker
 * type.
 */
package app.player.engine.callback;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(@Nullable JSONObject json, @Nullable ResultPayload payload);

    interface ResultPayload {
    }
}
