package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.config.model.ConfigMaps;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

/**
 * Sends every queued config-cost report under one event id, then empties the queue; null entries
 * are logged and skipped.
 */
public class PendingReportFlusher implements Runnable {
    @Override
    public void run() {
        Logger.i("Apollo.ReportUtils", "ab cost time start report size %d", ReportUtils.pendingReports.size());
        for (ConfigMaps reportBean : ReportUtils.pendingReports) {
            if (reportBean == null) {
                Logger.i("Apollo.ReportUtils", "reportBean is null");
                continue;
            }
            RemoteConfig.provider.reportStats(10465L, reportBean.defaultValues,
                    null, reportBean.timestamps);
        }
        // Clearing after the loop means a report added while the loop runs can be dropped without
        // being sent.
        ReportUtils.pendingReports.clear();
    }
}
