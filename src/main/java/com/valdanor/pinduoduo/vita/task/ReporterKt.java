/*
 * report accepts a reporter, a group id and four data maps but does nothing with any of them.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.VitaManager;

import java.util.Map;

public final class ReporterKt {
    public static void report(VitaManager.IVitaReporter iVitaReporter, long groupId, Map tagsMap, Map strDataMap, Map floatDataMap, Map longDataMap) {
    }
}
