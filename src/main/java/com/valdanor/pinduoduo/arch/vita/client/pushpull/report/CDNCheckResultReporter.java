/*
 * Reports the per-component outcome of a CDN download check to group 91154. report() first folds
 * the result list into one entry per compId. It then sends one event per component: a success
 * event with the build number, or a failure event with the check code. Every event carries the
 * autoUpgrade flag as a tag.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.report;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn.CDNCheckResp;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报CDN校验结果（组件是否允许下载）：
 * isAllow:
 * true
 * false
 */
public class CDNCheckResultReporter {
    private static final String TAG = "Vita.PullPush.CDNCheckResultReporter";
    private static final int GROUP_ID = 91154;
    /**
     * Sentinel kept in the compId-to-build map to mark a component for which only disallowed
     * results have been seen.
     */
    private static final String INVALID_VERSION = "INVALID_VERSION";

    private static void reportSuccess(@NonNull final String compId, @NonNull final String buildNo, boolean autoUpgrade){
        Map<String, String> tagMap = new HashMap<>();
        Map<String, Long> longMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(compId));
        tagMap.put("isAllow", "true");
        tagMap.put("autoUpgrade", String.valueOf(autoUpgrade));
        // If buildNo is not a number, the exception is logged and the event is still sent without
        // a buildNo field.
        try {
            longMap.put("buildNo", Long.valueOf(buildNo));
        }catch (Exception e){
            Logger.e(TAG, "exception : %s", e);
        }

        Logger.i(TAG, "reportSuccess, tagMap : %s, longMap = %s", tagMap, longMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, longMap);
    }

    /**
     * checkCode is the code of the disallowed result, or -1 when report() found no code for the
     * component.
     */
    private static void reportFailure(@NonNull final String compId, long checkCode, boolean autoUpgrade){
        Map<String, String> tagMap = new HashMap<>();
        Map<String, Long> longMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(compId));
        tagMap.put("isAllow", "false");
        tagMap.put("autoUpgrade", String.valueOf(autoUpgrade));
        longMap.put("checkCode", checkCode);

        Logger.i(TAG, "reportFailure, tagMap : %s, longMap = %s", tagMap, longMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, longMap);
    }

    public static void report(@NonNull final CDNCheckResp resp, boolean autoUpgrade){
        final Map<String, String> aId2BuildNo = new HashMap<>();
        final Map<String, Integer> aId2ErrorCode = new HashMap<>();
        // A disallowed result writes the sentinel only when no real build number is stored yet. An
        // allowed result always overwrites the entry. Example: [A allowed b1, A disallowed code 5]
        // leaves A mapped to b1. [A disallowed 5, A allowed b2] also ends on b2. So any component
        // with an allowed result reports success with its last allowed build.
        for (CDNCheckResp.CDNCheckCompResult result : resp.objectList){
            if(!result.allowDownload){
                String preVersion = aId2BuildNo.get(result.compId);
                if(CommandCommands.isEmpty(preVersion) || CommandCommands.equals(INVALID_VERSION, preVersion)){
                    aId2BuildNo.put(result.compId, INVALID_VERSION);
                }
                // The code is kept even when the sentinel was not written, but it is read only for
                // components that still hold the sentinel.
                aId2ErrorCode.put(result.compId, result.code);

                Logger.i(TAG, "comp : %s, buildNo : %s, is not allowed download, errorCode = %s",
                        result.compId, result.buildNo, result.code);
                continue;
            }
            aId2BuildNo.put(result.compId, result.buildNo);
        }

        // Each distinct compId yields exactly one event, however many results it had in the
        // response.
        for (String compId : aId2BuildNo.keySet()){
            String buildNo = aId2BuildNo.get(compId);
            if(CommandCommands.equals(buildNo, INVALID_VERSION)){
                // report Failure
                Integer errorCode = aId2ErrorCode.get(compId);
                // The missing-code case is mapped to -1 so that reportFailure always receives a
                // primitive long.
                long aErrorCode = errorCode == null ? -1 : errorCode;

                reportFailure(compId, aErrorCode, autoUpgrade);
            } else {
                // report success
                reportSuccess(compId, buildNo, autoUpgrade);
            }
        }
    }
}
