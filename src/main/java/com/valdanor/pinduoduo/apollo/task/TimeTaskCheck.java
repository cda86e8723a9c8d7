/*
 * Runs one periodic config check on the handler created by TimeTaskInit. While the app is in the
 * foreground it asks RemoteConfig to query all configs, reports a stat tagged with type values,
 * and posts the next run through TimeTaskScheduler.scheduleNext.
 */
package com.valdanor.pinduoduo.apollo.task;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import app.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class TimeTaskCheck implements Runnable {

    public TimeTaskCheck(TimeTaskScheduler scheduler){
    }

    @Override
    public void run() {
        ThreadHandler mHandler = TimeTaskScheduler.handler;
        boolean isForeGround = Foundation.instance().appTools().isForeground();
        // Returning here skips scheduleNext, so this task posts no further check while the app is
        // in the background.
        if (!isForeGround){
            return;
        }
        Logger.i("Apollo.TimeTask", "init start check");
        RemoteConfig.getInstance().checkTimerQueryAll();
        Map<String, String> keys = new HashMap<>();
        keys.put("type", "config_check_update");

        Map<String, String> timestamps = StringHelper.singletonMap("type", "queryCvvRequest");
        RemoteConfig.provider.reportStats(10880L, timestamps, keys, null);
        TimeTaskScheduler.scheduleNext();
    }

}
