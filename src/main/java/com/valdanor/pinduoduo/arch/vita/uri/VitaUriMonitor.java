/*
 * Reports URI manager events to the Vita reporter: each method builds a tag map naming the event
 * and, where it has a measurement, a numeric field map, then sends both in one onReport call. Read
 * errors go to GROUP_ID_ERROR and all other events to GROUP_ID_NORMAL.
 */
package com.valdanor.pinduoduo.arch.vita.uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;

import java.util.HashMap;

public class VitaUriMonitor {

    private static final long GROUP_ID_ERROR = 91151;
    private static final long GROUP_ID_NORMAL = 91152;

    /**
     * Called from the completeness check with the count of all removed entries; the size is sent
     * as a numeric field, not a tag.
     */
    public static void onDeleteHttpUri(long size) {
        HashMap<String, String> tagsMap = new HashMap<>();
        tagsMap.put("tag", "onDeleteHttpUri");
        HashMap<String, Long> fieldsMap = new HashMap<>();
        fieldsMap.put("size", size);
        VitaContext.getVitaReporter().onReport(GROUP_ID_NORMAL, tagsMap, null,
                null, fieldsMap);
    }

    public static void onInitFinish(long costTime) {
        HashMap<String, String> tagsMap = new HashMap<>();
        tagsMap.put("tag", "onInitFinish");
        HashMap<String, Long> fieldsMap = new HashMap<>();
        fieldsMap.put("cost_time", costTime);
        VitaContext.getVitaReporter().onReport(GROUP_ID_NORMAL, tagsMap, null,
                null, fieldsMap);
    }

    /**
     * A null schema is stored as a null tag value, which HashMap allows; no numeric fields are
     * sent with this event.
     */
    public static void onReadBegin(
            @NonNull String type,
            @Nullable String schema
    ) {
        HashMap<String, String> tagsMap = new HashMap<>();
        tagsMap.put("tag", "onReadBegin");
        tagsMap.put("type", type);
        tagsMap.put("schema", schema);
        VitaContext.getVitaReporter().onReport(GROUP_ID_NORMAL, tagsMap, null,
                null, null);
    }

    public static void onReadError(
            @NonNull String type,
            @Nullable String schema,
            @Nullable String compId
    ) {
        HashMap<String, String> tagsMap = new HashMap<>();
        tagsMap.put("tag", "onReadError");
        tagsMap.put("type", type);
        tagsMap.put("schema", schema);
        // The raw component id is passed through CompIdUtils.getCompId before tagging, the same as
        // in onReadFinish.
        compId = CompIdUtils.getCompId(compId);
        tagsMap.put("comp_id", compId);
        VitaContext.getVitaReporter().onReport(GROUP_ID_ERROR, tagsMap, null,
                null, null);
    }

    public static void onReadFinish(
            @NonNull String type,
            @Nullable String schema,
            @Nullable String compId,
            long costTime
    ) {
        HashMap<String, String> tagsMap = new HashMap<>();
        tagsMap.put("tag", "onReadFinish");
        tagsMap.put("type", type);
        tagsMap.put("schema", schema);
        compId = CompIdUtils.getCompId(compId);
        tagsMap.put("comp_id", compId);
        HashMap<String, Long> fieldsMap = new HashMap<>();
        // cost_time is sent as a numeric field in whatever unit the caller measured.
        fieldsMap.put("cost_time", costTime);
        VitaContext.getVitaReporter().onReport(GROUP_ID_NORMAL, tagsMap, null,
                null, fieldsMap);
    }
}
