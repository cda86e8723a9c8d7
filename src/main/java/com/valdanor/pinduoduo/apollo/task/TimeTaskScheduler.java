/*
 * Drives the periodic config check from one JSON remote setting, config.gateway_update_time_check,
 * which holds an on/off switch and two intervals in milliseconds. isOpenTimeCheck and
 * getLocalTaskInterval parse parts of it and cache them in static fields. scheduleNext removes any
 * pending checkTask and posts it again after a random delay. TimeTaskInit fills in handler and
 * checkTask, and each TimeTaskCheck run calls scheduleNext again, so the checks form a
 * self-renewing chain.
 */
package com.valdanor.pinduoduo.apollo.task;

import android.annotation.SuppressLint;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import app.obtedor.util.PapmUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTaskScheduler {

    public static boolean openTimeCheck = false;

    /**
     * Reparses only when the config string differs from lastConfig; otherwise it returns the
     * cached flag. A missing openTimeCheck key counts as off and also stores time_task_has_init as
     * false. On bad JSON it returns false without updating lastConfig, so the next call parses
     * again.
     */
    public static boolean isOpenTimeCheck() {
        String content = RemoteConfig.getInstance().getString("config.gateway_update_time_check", "{\"gatewayUpdateCheckInterval\":300000,\"localTaskCheckInterval\":5000,\"openTimeCheck\":true}");
        if (lastConfig != null && lastConfig.equals(content)) {
            return openTimeCheck;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            openTimeCheck = jsonObject.optBoolean("openTimeCheck", false);
            Logger.i("Apollo.TimeTask", "isOpenTimeCheck openTimeCheck: " + openTimeCheck);
            if (!openTimeCheck) {
                PapmUtils.getConfigInstance().putBoolean("time_task_has_init", false);
            }
            lastConfig = content;
        } catch (JSONException e) {
            Logger.e("Apollo.TimeTask", "isOpenTimeCheck exception", e);
            return false;
        }
        return openTimeCheck;
    }

    public static int localTaskInterval = 0;
    /**
     * The value is cached once it is non-zero and is not reread after that, even if the config
     * changes. A missing key gives 5000, and a parsed 0 makes every call parse again.
     */
    public static int getLocalTaskInterval() {
        if (localTaskInterval == 0) {
            String content = RemoteConfig.getInstance().getString("config.gateway_update_time_check", "{\"gatewayUpdateCheckInterval\":300000,\"localTaskCheckInterval\":5000,\"openTimeCheck\":true}");
            try {
                JSONObject jsonObject = new JSONObject(content);
                localTaskInterval = jsonObject.optInt("localTaskCheckInterval", 5000);
            } catch (JSONException e) {
                Logger.e("Apollo.TimeTask", "getUpdateTaskInterval exception", e);
                localTaskInterval = 5000;
                return localTaskInterval;
            }
        }
        return localTaskInterval;
    }

    public static String lastConfig;
    public static long gatewayUpdateInterval = 0;
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static Runnable checkTask;
    @SuppressLint("HandlerLeak")
    public static ThreadHandler handler;

    /**
     * Synchronized on the class so that removing and reposting checkTask by concurrent callers
     * cannot interleave; removing first leaves a single pending check.
     */
    public static synchronized void scheduleNext() {
        long start = System.currentTimeMillis();
        if (handler == null) {
            Logger.w("Apollo.TimeTask", "startTime mHandler is null");
            return;
        }
        handler.handler.removeCallbacks(checkTask);

        try {
            if (!isOpenTimeCheck()) {
                Logger.w("Apollo.TimeTask", "startTime isOpenTimeCheck is closed");
                return;
            }
            String content = RemoteConfig.getInstance().getString("config.gateway_update_time_check", "{\"gatewayUpdateCheckInterval\":300000,\"localTaskCheckInterval\":5000,\"openTimeCheck\":true}");
            // isOpenTimeCheck has just returned true, so lastConfig is non-null here. The interval
            // is parsed when it is still 0 or when the string read here differs from lastConfig.
            if (gatewayUpdateInterval == 0 || !lastConfig.equals(content)) {
                JSONObject jsonObject = new JSONObject(content);
                gatewayUpdateInterval = jsonObject.optInt("gatewayUpdateCheckInterval", 300000);
            }
            long delayTime = gatewayUpdateInterval;
            int baseTime = getLocalTaskInterval();
            // random delay between the local interval and the gateway interval
            long runTime = (long) (Math.random() * (delayTime - baseTime) + baseTime);
            // With the defaults, runTime = random × (300000 − 5000) + 5000, which ranges from 5000
            // ms up to just under 300000 ms, so each check runs between 5 s and 5 min after
            // scheduling.
            handler.postDelayed(checkTask, runTime);
            Logger.i("Apollo.TimeTask", "startTime delayTime: " + delayTime + " random time: " + runTime + " cost time: " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            Logger.e("Apollo.TimeTask", "getUpdateTaskInterval exception", e);
        }
    }

    public static long lastRunTime = 0;

    /**
     * Random part of the delay before the first timed check, in millis.
     */
    public static long startRandomTime = 0;

}
