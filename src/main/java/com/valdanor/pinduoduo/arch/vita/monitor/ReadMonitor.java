/*
 * Sends one report per component read to the vita reporter, but only while the config center's
 * flow-control switch allows it. Each call builds fresh tag and info maps and keeps no state.
 */
package com.valdanor.pinduoduo.arch.vita.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.HashMap;

public class ReadMonitor {
    private static final String TAG = "Vita.ReadMonitor";

    public static void onReadResult(@NonNull String compId, @Nullable String reqPath, @Nullable String respPath) {
        // When isFlowControl returns false, the call returns before anything is logged or
        // reported.
        if (!VitaContext.getConfigCenter().isFlowControl("ab_vita_report_read_6220", true)) {
            return;
        }
        Logger.v(TAG, "onReadResult, compId: %s, reqPath: %s, respPath: %s", compId, reqPath, respPath);
        HashMap<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        // Tags hold the id from CompIdUtils.getCompId and a "true" or "false" string, while the
        // raw paths go into info; HashMap accepts a null path as a value.
        tags.put("respFileNonEmpty", String.valueOf(!CommandCommands.isEmpty(respPath)));

        HashMap<String, String> info = new HashMap<>();
        info.put("reqPath", reqPath);
        info.put("respPath", respPath);
        VitaContext.getVitaReporter().onReport(91127L, tags, info, null, null);
    }

}
