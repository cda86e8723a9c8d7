/*
 * Logs vita report events at warning level instead of sending them anywhere. The group-id overload
 * passes itself and the untyped maps to the Kotlin report helper.
 */
package com.valdanor.pinduoduo.arch.vita.dummy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.vita.task.ReporterKt;

import java.util.Map;

public class DummyVitaReporter implements VitaManager.IVitaReporter {
    private static final String TAG = "vita.DummyVitaReporter";

    @Override
    public void onReport(@NonNull String eventName,
                         @Nullable Map<String, String> tagsMap,
                         @Nullable Map<String, String> strDataMap,
                         @Nullable Map<String, Float> floatDataMap,
                         @Nullable Map<String, Long> longDataMap) {
        // All four maps are logged together with the event name, so a maintainer can see what
        // would have been reported.
        Logger.w(TAG, "onReport, eventName: %s, tagsMap: %s, strDataMap: %s, floatDataMap: %s, longDataMap: %s",
                eventName, tagsMap, strDataMap, floatDataMap, longDataMap);
    }

    @Override
    public void onReport(long groupId, Map tagsMap, Map strDataMap, Map floatDataMap, Map longDataMap) {
        // The raw-typed maps are passed unchanged to the helper, together with this reporter.
        ReporterKt.report(this, groupId, tagsMap, strDataMap, floatDataMap, longDataMap);
    }
}
