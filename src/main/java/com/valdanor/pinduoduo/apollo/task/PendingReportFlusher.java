package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.config.model.ConfigMaps;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every queued config-cost report under one event id, then empties the queue; null entries
 * are logged and skipped.
 */
public class PendingReportFlusher implements Runnable {
    @Override
    public void run() {
        Logger.i("Apollo.ReportUtils", "ab cost time start report size %d", ReportUtils.pendingReports.size());
        // The queue is copied and emptied together, so a report added while the loop runs stays
        // queued for the next flush.
        List<ConfigMaps> snapshot;
        synchronized (ReportUtils.class) {
            snapshot = new ArrayList<>(ReportUtils.pendingReports);
            ReportUtils.pendingReports.clear();
        }
        for (ConfigMaps reportBean : snapshot) {
            if (reportBean == null) {
                Logger.i("Apollo.ReportUtils", "reportBean is null");
                continue;
            }
            RemoteConfig.provider.reportStats(10465L, reportBean.defaultValues,
                    null, reportBean.timestamps);
        }
    }
}
