/*
 * Builds the per-key change callback that runs on a thread chosen by the consumer, fetching the
 * key's current value from RemoteConfig at run time.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

public class ConfigChangeTask implements Runnable {

    public final String key;
    public final Pair<Boolean, ContentListener> pair;
    public final ConfigConsumer consumer;

    public ConfigChangeTask(ConfigConsumer consumer, Pair<Boolean, ContentListener> pair, String key) {
        this.consumer = consumer;
        this.pair = pair;
        this.key = key;
    }

    @Override
    public void run() {
        ContentListener listener = pair.second;
        // The value is read when the task runs, not when it is queued, so the listener gets
        // whatever is stored at that moment. The old value is always passed as null.
        String curVal = RemoteConfig.getInstance().getString(key, null);
        Logger.d("Apollo.ConfigConsumer", "config changes. key: %s, curVal: %s", key, curVal);
        listener.onContentChanged(key, null, curVal);
    }
}
