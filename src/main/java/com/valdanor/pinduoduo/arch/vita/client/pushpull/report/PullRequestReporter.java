/*
 * Sends to group 91145 one event naming why a pull was triggered: the daily query, a fetch that
 * found nothing local, or an invalid push. Each method builds a single pullType tag, logs it and
 * reports with no other fields.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.report;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

import app.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class PullRequestReporter {
    private static final String TAG = "Vita.PullPush.PullRequestReporter";
    private static final int GROUP_ID = 91145;

    /**
     * Sent for the periodic daily query; the tag value is dailyQuery.
     */
    public static void reportDailyPull(){
        HashMap<String, String> tagMap = StringHelper.singletonMap("pullType", "dailyQuery");

        Logger.i(TAG, "reportDailyPull, tagMap : %s", tagMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, null);
    }

    /**
     * Sent when a fetch found the local data empty; the tag value is fetchLocalEmpty.
     */
    public static void reportMissLocalPull(){
        HashMap<String, String> tagMap = StringHelper.singletonMap("pullType", "fetchLocalEmpty");

        Logger.i(TAG, "reportMissLocalPull, tagMap : %s", tagMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, null);
    }

    /**
     * Sent when a pull follows an invalid push; the tag value is pushInValid.
     */
    public static void reportPushExceptionPull(){
        HashMap<String, String> tagMap = StringHelper.singletonMap("pullType", "pushInValid");

        Logger.i(TAG, "reportPushExceptionPull, tagMap : %s", tagMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, null);
    }
}
