/*
 * Content listener that re-parses the experiment tracking config into the given ExpTrackConfigs
 * whenever the watched value changes, using the Gson instance passed in.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.arch.config.internal.abexp.AbExpTrackConfigModel;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;

import java.util.List;

public class ExpConfigListener implements ContentListener {
    public final ExpTrackConfigs configs;
    public final Gson gson;

    public ExpConfigListener(ExpTrackConfigs configs, Gson gson) {
        this.configs = configs;
        this.gson = gson;
    }

    @Override 
    public void onContentChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // A null new value leaves the previous trackConfigs in place; a non-null one replaces the
        // list with whatever Gson returns, which may be null.
        if (newValue != null) {
            this.configs.trackConfigs = (List) this.gson.fromJson(newValue, new TypeToken<List<AbExpTrackConfigModel>>() {}.getType());
        }
    }
}
