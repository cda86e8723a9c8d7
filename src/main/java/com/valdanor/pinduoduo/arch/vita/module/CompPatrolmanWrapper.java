/*
 * Wraps another CompPatrolman and adds a delayed metadata report to its patrol. startPatrol runs
 * the wrapped patrol, then, if VitaAB.patrolReportMetaInfo allows, posts a task 20000 ms later on
 * a BS handler. That task reports every entry from MetaInfoDataCenter as event 91149 with its
 * component id, default version and V3 hit state, but only if pull/push fetch or query is enabled
 * at that moment.
 */
package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.V3RequestCompInfo;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.V3CompUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaAB;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.HashMap;

public class CompPatrolmanWrapper implements CompPatrolman {
    private static final String TAG = "Vita.CompPatrolmanWrapper";
    @NonNull
    private final CompPatrolman defaultCompPatrolman;

    public CompPatrolmanWrapper(@NonNull CompPatrolman defaultCompPatrolman) {
        this.defaultCompPatrolman = defaultCompPatrolman;
    }

    /**
     * The report flag is read when scheduling, while the pull/push flags are read when the task
     * runs, so a change in between can still suppress the report.
     */
    private void delayReportV3CompMetaInfo() {
        if (!VitaAB.patrolReportMetaInfo()) {
            return;
        }

        ThreadHandler handler = HandlerBuilder.createHandler(ThreadBiz.BS);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (ABUtils.enablePullPushVitaClientFetch() || ABUtils.enablePullPushVitaClientQuery()) {
                    Logger.i(TAG, "reportV3CompMetaInfo");
                    for (V3RequestCompInfo info : MetaInfoDataCenter.getInstance().getAllMetaInfo()) {
                        report(info);
                    }
                }
            }
        };
        handler.handler.postDelayed(runnable, 20000);
    }

    private void report(V3RequestCompInfo info) {
        HashMap<String, String> props = new HashMap<>();
        props.put("compId", info.getCompId());
        props.put("compVersion", info.getDefaultVersion());
        // The reporter map holds strings, so the V3 hit result is sent as "true" or "false".
        boolean isV3Update = V3CompUtils.isCompHitV3(info.getCompId());
        props.put("isV3Update", String.valueOf(isV3Update));
        VitaContext.getVitaReporter().onReport(91149, props, null, null, null);
    }

    @Override
    public void startPatrol() {
        // The wrapped patrol is started first; the extra report is only scheduled after it
        // returns.
        defaultCompPatrolman.startPatrol();
        delayReportV3CompMetaInfo();
    }
}
