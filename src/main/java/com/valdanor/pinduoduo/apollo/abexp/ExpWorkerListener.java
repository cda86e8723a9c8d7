/*
 * Content listener that logs the changed key and new value, then rebuilds the worker's delay time
 * map by calling loadDelayTimeMap and storing the result in updateDelayTimeMap.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.internal.abexp.ABExpWorker;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;

public class ExpWorkerListener implements ContentListener {
    public final ABExpWorker worker;

    public ExpWorkerListener(ABExpWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onContentChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        Logger.i("Apollo.ABExpWorker", "getDelayTimeMap update key: " + key + " cur: " + newValue);
        // Unlike ExpConfigListener, a null new value still triggers a reload.
        this.worker.updateDelayTimeMap = this.worker.loadDelayTimeMap();
    }
}
