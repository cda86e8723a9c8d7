/*
 * Wraps a ConfigChangeListener as a ContentListener so it can be registered with the remote
 * config, passing each content change on to that callback.
 */
package config.remote;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.remoteconfig.ContentListener;

import config.api.ConfigChangeListener;

public class ConfigChangeForwarder implements ContentListener {
    public ConfigChangeListener callback;

    public ConfigChangeForwarder(ConfigChangeListener callback) {
        this.callback = callback;
    }

    @Override
    public void onContentChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // Only the key and new value are passed on; the callback always receives null as the old
        // value.
        callback.onConfigChanged(key, null, newValue);
    }

}
