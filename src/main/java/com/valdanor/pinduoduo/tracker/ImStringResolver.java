/*
 * Resolves string resources by first looking up text in a JSON configuration, keyed by each
 * resource's entry name, and then falling back to the packaged Android string. The parsed
 * configuration is cached in configCache, filled on first use and replaced when its key changes
 * through onConfigChanged. Resource failures are logged or passed to reportError, and the result
 * is an empty string when nothing resolves.
 */
package com.valdanor.pinduoduo.tracker;

import android.app.PddActivityThread;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import config.api.ConfigChangeListener;

import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.marker.Marker;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ImStringResolver implements Marker, ConfigChangeListener {
    private static final String TAG = "Pdd.ImString";

    private static final String SERVICE_NAME_IM = "base.component_string";
    private static final String SERVICE_NAME_DYNAMIC = "base.dynamic_string";

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String prevValue, @Nullable String currentValue) {
        Logger.i(TAG, "onConfigChanged key: " + key);
        if (SERVICE_NAME_IM.equals(key)) {
            // A null result clears the cache, so the next getString call reloads it.
            configCache = loadConfig(key);
        } else if (SERVICE_NAME_DYNAMIC.equals(key)) {
            loadConfig(key);
        }
    }

    public JSONObject configCache = null;

    @Nullable
    public final JSONObject loadConfig(String key) {
        // Returns null when the key is absent, the value is empty or the value is not valid JSON.
        JSONObject configObj = null;
        String configStr = Configuration.getInstance().getConfiguration(key, null);
        if (!TextUtils.isEmpty(configStr)) {
            try {
                configObj = new JSONObject(configStr);
            } catch (JSONException e) {
                // malformed config yields null
            }
        }
        return configObj;
    }

    public String getString(int resId) {
        String resString = "";

        Resources resources = getResources();
        if (resources != null) {
            String resName;
            try {
                // The lookup key is the entry name, not the numeric id. An id whose entry is
                // "chat_title" reads the config's "chat_title" value.
                resName = resources.getResourceEntryName(resId);
                JSONObject json = configCache;
                if (json == null) {
                    json = loadConfig(SERVICE_NAME_IM);
                }
                if (json == null) {
                    // An empty object stands in for a missing config, so later calls skip
                    // reloading until onConfigChanged replaces it.
                    json = new JSONObject();
                }
                configCache = json;
                // optString returns "" for a missing key, which sends control to the
                // packaged-resource fallback below.
                resString = json.optString(resName);
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, e);
            }
        }

        // This runs both when the config had no usable value and when the entry name could not be
        // resolved above.
        if (TextUtils.isEmpty(resString)) {
            Resources resource = getResources();
            if (resource != null) {
                try {
                    resString = resource.getString(resId);
                } catch (NullPointerException e) {
                    String msg = "Resources.getString " + resId + " return null";
                    // Callers pass 1000 for a null result and 1001 for a missing resource. In both
                    // cases resString stays empty.
                    reportError(e, resId, msg, 1000);
                } catch (Resources.NotFoundException e) {
                    String msg = "Resources.getString " + resId + " throw Resources.NotFoundException";
                    reportError(e, resId, msg, 1001);
                }
            } else {
                resString = "";
            }
        }

        return resString;
    }

    public final Resources getResources() {
        Context context = PddActivityThread.getApplication();
        Resources res = context != null ? context.getResources() : null;
        // Logs which link in the chain failed, then requires ITracker.error() to be non-null,
        // which throws NullPointerException if it is null.
        if (res == null) {
            String msg = context == null ? "context is null" : "getResources return null";
            Logger.e(TAG, msg);
            Objects.requireNonNull(ITracker.error());
        }
        return res;
    }

    public final void reportError(RuntimeException e, int resId, String msg, int errorId) {
        Logger.e(TAG, e);
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("res_id", Integer.toString(resId));
        Objects.requireNonNull(ITracker.error());
        PddActivityThread.getApplication();
    }

}
