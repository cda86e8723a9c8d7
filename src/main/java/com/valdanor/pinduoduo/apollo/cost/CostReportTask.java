/*
 * Sends each record queued in CostMonitor.reportList through RemoteConfig.provider.reportStats
 * under the id 10177, then empties the list.
 */
package com.valdanor.pinduoduo.apollo.cost;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.config.model.ConfigMaps;

public class CostReportTask implements Runnable {

    public CostReportTask(CostMonitor monitor) {
    }

    @Override
    public void run() {
        for (ConfigMaps recordData : CostMonitor.reportList) {
            // Null entries are skipped and not reported.
            if (recordData == null) {
                continue;
            }
            Logger.d("Apollo.CoreCostMonitor", "report tagMap: " + recordData.defaultValues + " extraMap: " + recordData.overrideValues + " costTimeMap: " + recordData.timestamps);
            RemoteConfig.provider.reportStats(10177L, recordData.defaultValues, recordData.overrideValues, recordData.timestamps);
        }
        // Clearing after the loop means each queued record is sent once per run.
        CostMonitor.reportList.clear();
    }
}
