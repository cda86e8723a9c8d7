/*
 * Reports the progress of one built-in component decompression as "builtin_comp" events tagged
 * with the component id and perceive type. onStart records the start times, reports a start event
 * and schedules a "notFinish" report 10 seconds later, using this monitor as the token. onSuccess
 * and onFail cancel that pending report with the same token before reporting their outcome, so
 * "notFinish" is sent only if neither arrives in time. onSuccess also reports the elapsed wall
 * time and thread CPU time since onStart, so onStart must come first.
 */
package com.valdanor.pinduoduo.arch.vita.backup;

import android.os.SystemClock;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.Map;

public class VitaBackupMonitor implements VitaBackupListener {

    private static final String TAG = "Vita.VitaBackupMonitor";

    private static final String KEY_COMP_ID = "compId";
    private static final String KEY_PERCEIVE_TYPE = "perceiveType";
    private static final String KEY_EVENT = "event";
    private static final String KEY_ERR_MSG = "errMsg";
    private static final String KEY_COST_TIME = "costTime";
    private static final String KEY_COST_CPU_TIME = "costCpuTime";

    /**
     * Delay in milliseconds before a started task counts as not finished.
     */
    private static final long DELAY_MILLIS = 10000;

    private final String compId;
    private final String perceiveType;

    /**
     * Each monitor creates its own handler, and cancellation uses this monitor as the token, so
     * one monitor never cancels another's timeout.
     */
    private final ThreadHandler handler;
    /**
     * Set in onStart. If onSuccess runs without onStart, start is 0 and costTime becomes the whole
     * time since boot.
     */
    private long start;
    private long startCpuTime;

    public VitaBackupMonitor(String compId, String perceiveType) {
        this.compId = compId;
        this.perceiveType = perceiveType;
        handler = HandlerBuilder.createHandler(ThreadBiz.BS);
    }

    /**
     * Runs on the handler only when neither onSuccess nor onFail removed it within DELAY_MILLIS.
     */
    private void reportNotFinishTask(){
        Map<String, String> tagMap = Maps.create(KEY_EVENT, "notFinish")
                .put(KEY_COMP_ID, CompIdUtils.getCompId(compId))
                .put(KEY_PERCEIVE_TYPE, perceiveType)
                .map();
        Logger.i(TAG, "reportNotFinish tagMap: %s", tagMap);
        VitaContext.getVitaReporter().onReport("builtin_comp", tagMap, null, null, null);
    }

    @Override
    public void onFail(String errorMsg) {
        // Removes the pending "notFinish" report so a failure is not also counted as unfinished.
        handler.handler.removeCallbacksAndMessages(this);

        Map<String, String> tagMap = Maps.create(KEY_EVENT, "decompressFail")
                .put(KEY_COMP_ID, CompIdUtils.getCompId(compId))
                .put(KEY_PERCEIVE_TYPE, perceiveType)
                .map();
        Map<String, String> extraMap = Maps.create(KEY_ERR_MSG, errorMsg).map();
        Logger.i(TAG, "reportFail tagMap: %s, extraMap: %s", tagMap, extraMap);
        VitaContext.getVitaReporter().onReport("builtin_comp", tagMap, extraMap, null, null);
    }

    @Override
    public void onStart() {
        // The timeout is scheduled on the uptimeMillis clock, while cost time uses
        // elapsedRealtime. The two can differ if the device sleeps.
        start = SystemClock.elapsedRealtime();
        // currentThreadTimeMillis counts CPU time for the calling thread only, so costCpuTime is
        // meaningful only if onSuccess runs on the same thread as onStart.
        startCpuTime = SystemClock.currentThreadTimeMillis();
        // Posted with this monitor as token so that onFail/onSuccess can cancel it
        handler.handler.postAtTime(this::reportNotFinishTask, this, SystemClock.uptimeMillis() + DELAY_MILLIS);

        Map<String, String> tagMap = Maps.create(KEY_EVENT, "decompressStart")
                .put(KEY_COMP_ID, CompIdUtils.getCompId(compId))
                .put(KEY_PERCEIVE_TYPE, perceiveType)
                .map();
        Logger.i(TAG, "reportStart tagMap: %s", tagMap);
        VitaContext.getVitaReporter().onReport("builtin_comp", tagMap, null, null, null);
    }

    @Override
    public void onSuccess() {
        // Cancels the timeout before reporting, so a success never also produces "notFinish".
        handler.handler.removeCallbacksAndMessages(this);

        Map<String, String> tagMap = Maps.create(KEY_EVENT, "decompressSucc")
                .put(KEY_COMP_ID, CompIdUtils.getCompId(compId))
                .put(KEY_PERCEIVE_TYPE, perceiveType)
                .map();
        // For example, with start = 5000 and success at 5800, costTime is 800 ms.
        Map<String, Long> longMap = Maps.create(KEY_COST_TIME, SystemClock.elapsedRealtime() - start)
                .put(KEY_COST_CPU_TIME, SystemClock.currentThreadTimeMillis() - startCpuTime)
                .map();
        Logger.i(TAG, "reportSucc tagMap: %s, longMap: %s", tagMap, longMap);
        VitaContext.getVitaReporter().onReport("builtin_comp", tagMap, null, null, longMap);
    }
}
