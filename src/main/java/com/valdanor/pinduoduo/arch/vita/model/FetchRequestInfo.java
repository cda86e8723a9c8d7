/*
 * Tracks one fetch request: its listener, options, requested component ids and optional business
 * type. It also holds public timing and status fields that other code fills in as the request goes
 * on. At construction it records, for each component id, whether VitaUtils reports a first update.
 * Later isFirstUpdate queries return that snapshot and do not check again.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchRequestInfo {
    private static final String TAG = "Vita.FetchRequestInfo";
    public IFetcherListener listener;
    public boolean downloadImmediately;
    public int downloadPriority;
    // fetch开始请求时间
    public long startTime;
    /**
     * These timing fields start at 0 and are written only from outside this class.
     */
    public long bizCheckSubUpdateTime = 0;
    public long configCheckUpdateTime = 0;
    public long startCheckUpdateTime = 0;
    public long checkUpdateResultTime = 0;
    public long downloadCallbackResultTime = 0;
    public long downloadWaitTime = 0;
    public long downloadNetTime = 0;
    public boolean downloadIsJumpSuspend = false;
    public boolean downloadIsBgSuspend = false;
    public boolean isDowngrade = false;
    public String currentStatus = "";
    public boolean isFirst = false;
    // 是否请求允许后台下载
    public boolean reqAllowBackgroundDownload;

    private final Map<String, Boolean> isFirstUpdateMap = new HashMap<>();

    @NonNull
    private final List<String> compIds;
    @Nullable
    private final String bizType;

    /**
     * downloadImmediately is a boxed Boolean, so passing null throws NullPointerException when it
     * is unboxed into the primitive field.
     */
    public FetchRequestInfo(IFetcherListener listener, Boolean downloadImmediately, long startTime, int downloadPriority, @NonNull List<String> compIds, boolean reqAllowBackgroundDownload, @Nullable String bizType) {
        this.listener = listener;
        this.downloadImmediately = downloadImmediately;
        this.startTime = startTime;
        this.downloadPriority = downloadPriority;
        this.reqAllowBackgroundDownload = reqAllowBackgroundDownload;
        this.compIds = compIds;
        this.bizType = bizType;
        // The map is built once from this list, so later changes to the list do not reach it.
        setFirstUpdateMap(compIds);
    }

    private void setFirstUpdateMap(List<String> compIds) {
        // A null or empty list only logs a warning and leaves the map empty, so isFirstUpdate
        // returns false for every id.
        if (compIds == null || compIds.isEmpty()) {
            Logger.w(TAG, "setFirstUpdateMap compIds: %s", compIds);
            return;
        }
        for (String compId : compIds) {
            // Empty ids are skipped. A duplicate id is queried again, and the later result
            // overwrites the earlier one.
            if (TextUtils.isEmpty(compId)) {
                Logger.w(TAG, "setFirstUpdateMap compId is empty");
                continue;
            }
            isFirstUpdateMap.put(compId, VitaUtils.isFirstUpdate(compId));
        }
    }

    @Nullable
    public String getBizType() {
        return bizType;
    }

    @NonNull
    public List<String> getCompIds() {
        return compIds;
    }

    public boolean isFirstUpdate(String compId) {
        // Ids absent from the map, including skipped empty ones, give false instead of a null
        // unboxing failure.
        Boolean firstUpdate = isFirstUpdateMap.get(compId);
        return firstUpdate != null && firstUpdate;
    }
}
