/*
 * Reports a sub-component update event for a list of component ids. run maps each id through
 * CompIdUtils.getCompId and joins the results with commas. If VitaContext has a reporter, it sends
 * the manual-request event type and the process name in the first map, and the joined ids in the
 * second.
 */
package com.valdanor.pinduoduo.vita.report.task;

import android.app.PddActivityThread;

import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.constants.VitaConstants;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;

import java.util.List;

public final class SubComponentUpdateTask implements Runnable {

    public final List<String> compIds;

    public SubComponentUpdateTask(List<String> compIds) {
        this.compIds = compIds;
    }

    @Override
    public void run() {
        String finalCompIds = "";
        StringBuilder compIdsBuilder = new StringBuilder(finalCompIds);
        // 获取需要更新的组件 Id
        if (compIds.size() > 0) {
            for (String compId : compIds) {
                // Each id is written with a leading comma. Ids a and b give ",A,B", with A and B
                // their mapped forms, and the first comma is cut below.
                compIdsBuilder.append(",");
                compIdsBuilder.append(CompIdUtils.getCompId(compId));
            }
        }

        finalCompIds = compIdsBuilder.toString();
        if (finalCompIds.length() > 0) {
            // An empty list leaves the string empty, so the report carries an empty comps value.
            // The length check keeps substring(1) from throwing on an empty string.
            finalCompIds = finalCompIds.substring(1);
        }

        VitaManager.IVitaReporter vitaReporter = VitaContext.getVitaReporter();
        // Without a reporter nothing is sent, though the id string is still built.
        if (vitaReporter != null) {
            // 触发请求主动更新子组件的埋点
            String processName = PddActivityThread.currentProcessName();
            vitaReporter.onReport("sub_component_update",
                    Maps.create("eventType", "" + VitaConstants.SubComponentUpdateStatus.REAL_MANUAL_REQUEST.value)
                            .put("processName", processName != null ? processName : "")
                            .map(),
                    Maps.create("comps", finalCompIds).map(),
                    null, null);
        }
    }
}
