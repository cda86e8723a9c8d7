/*
 * Reports push outcomes to group 91153. The success and failure events share the same layout and
 * differ only in the isValid tag. Both carry the local and the pushed user sequence numbers as
 * long fields, so the two can be compared. A separate per-component event uses the same tags and
 * version field as PushCompReporter.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.report;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.PushRemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.PushResp;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;

import java.util.HashMap;
import java.util.Map;

public class PushResultReporter {
    private static final String TAG = "Vita.PullPush.PushResultReporter";
    private static final int GROUP_ID = 91153;

    /**
     * Sends compId, operation and release status as tags and the version as a string field for one
     * pushed component.
     */
    private static void reportPushCompInfo(@NonNull PushRemoteComponentInfo info) {
        Map<String, String> tagMap = new HashMap<>();
        Map<String, String> stringMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(info.uniqueName));
        tagMap.put("operation", String.valueOf(info.operation));
        tagMap.put("releaseStatus", String.valueOf(info.releaseStatus));
        stringMap.put("version", info.version);

        Logger.i(TAG, "reportPushCompInfo, tagMap : %s, stringMap : %s", tagMap, stringMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, stringMap, null, null);
    }

    /**
     * Uses the same keys as the failure event, with isValid set to true.
     */
    private static void reportPushSuccess(long localUserSeq, long pushUserSeq){
        Map<String, String> tagMap = new HashMap<>();
        Map<String, Long> longMap = new HashMap<>();

        tagMap.put("isValid", "true");
        longMap.put("localUserSeq", localUserSeq);
        longMap.put("pushUserSeq", pushUserSeq);

        Logger.i(TAG, "reportPushSuccess, tagMap : %s, longMap : %s", tagMap, longMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, longMap);
    }

    /**
     * Takes the pushed sequence from the PushResp, so the caller supplies only the local sequence.
     */
    public static void reportPushUpdateSuccess(long localUserSeq, @NonNull PushResp pushResp){
        reportPushSuccess(localUserSeq, pushResp.getUserSeq());
    }

    /**
     * Takes the pushed sequence as a raw long, because no PushResp is passed in on this path. The
     * layout matches the success event except that isValid is false.
     */
    public static void reportPushUpdateFailure(long localUserSeq, long pushUserSeq){
        Map<String, String> tagMap = new HashMap<>();
        Map<String, Long> longMap = new HashMap<>();

        tagMap.put("isValid", "false");
        longMap.put("localUserSeq", localUserSeq);
        longMap.put("pushUserSeq", pushUserSeq);

        Logger.i(TAG, "reportPushUpdateFailure, tagMap : %s, longMap : %s", tagMap, longMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, longMap);
    }

}
