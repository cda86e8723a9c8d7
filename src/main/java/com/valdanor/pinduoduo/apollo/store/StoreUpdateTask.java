/*
 * Runs a non-waiting full resync of a BaseStore's key-value store from map data, then compares the
 * stored key count with the map size.
 */
package com.valdanor.pinduoduo.apollo.store;

import com.valdanor.core.log.Logger;

import java.util.Map;

public class StoreUpdateTask implements Runnable {
    private static final String TAG = "Apollo.BaseStore";
    public final BaseStore store;
    public final Map data;
    public final long timestamp;

    public StoreUpdateTask(BaseStore store, Map data, long timestamp) {
        this.store = store;
        this.data = data;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // The task is skipped while a full update is running. fullUpdateStore also drops it if the
        // store's update time is newer than timestamp.
        if (store.updating) {
            Logger.w(TAG, "asynUpdateMMKV stop");
            return;
        }
        store.fullUpdateStore(data, false, timestamp);
        store.checkMmkvSize(data, false, store.isAb);
    }
}
