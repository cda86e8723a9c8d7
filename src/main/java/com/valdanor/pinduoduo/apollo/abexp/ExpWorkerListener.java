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
    public void onContentChanged(@Nullable String str, @Nullable String str2, @Nullable String str3) {
        Logger.i("Apollo.ABExpWorker", "getDelayTimeMap update key: " + str + " cur: " + str3);
        this.worker.updateDelayTimeMap = this.worker.loadDelayTimeMap();
    }
}
