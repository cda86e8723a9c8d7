/*
 * Reports each pushed component to group 91148. report() walks the list in order and sends one
 * event per entry through singleReport, so an empty list sends nothing. Each event has compId,
 * operation and release status as tags and the version as a string field.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.report;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.PushRemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushCompReporter {
    private static final String TAG = "Vita.PullPush.PushCompReporter";
    private static final int GROUP_ID = 91148;

    // 上报compInfo中的操作、发布状态和版本
    private static void singleReport(PushRemoteComponentInfo compInfo){
        Map<String, String> tagMap = new HashMap<>();
        Map<String, String> stringMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(compInfo.uniqueName));
        // String.valueOf turns operation and releaseStatus into tag text whatever their type. A
        // null object becomes the text "null".
        tagMap.put("operation", String.valueOf(compInfo.operation));
        tagMap.put("releaseStatus", String.valueOf(compInfo.releaseStatus));
        // A null version is stored as a null value rather than being dropped.
        stringMap.put("version", compInfo.version);

        Logger.i(TAG, "singleReport, tagMap : %s, stringMap : %s", tagMap, stringMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, stringMap, null, null);
    }

    public static void report(@NonNull List<PushRemoteComponentInfo> pushList){
        for(PushRemoteComponentInfo info : pushList){
            singleReport(info);
        }
    }
}
