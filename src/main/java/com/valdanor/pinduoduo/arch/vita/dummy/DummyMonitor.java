/*
 * Reports that a dummy class was reached as a custom tracker event under group 91319, tagged with
 * the class name, biz "vita" and the current process name. The one-argument form first captures
 * the caller's stack as the "stack" extra.
 */
package com.valdanor.pinduoduo.arch.vita.dummy;

import android.app.PddActivityThread;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.track.ITracker;

import app.util.StringHelper;
import report.params.CustomReportParams;

import java.util.HashMap;
import java.util.Map;

public class DummyMonitor {
    private static final long DUMMY_GROUP_ID = 91319;

    public static void onHitDummyClass(@NonNull String className) {
        Map<String, String> extra = new HashMap<>();
        // This Throwable is never thrown; it only records the current call stack, so the report
        // shows who reached the dummy class.
        Throwable throwable = new Throwable();
        String msg = Log.getStackTraceString(throwable);
        extra.put("stack", msg);
        onHitDummyClass(className, extra);
    }

    public static void onHitDummyClass(@NonNull String className, @Nullable Map<String, String> extra) {
        Map<String, String> tags = StringHelper.pairMap("type", className, "biz", "vita");
        // The process tag tells apart hits from different processes of the same app.
        tags.put("process", PddActivityThread.currentProcessName());
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = DUMMY_GROUP_ID;
        builder.tags = tags;
        builder.extras = extra;
        CustomReportParams customReportParams = builder.build();
        ITracker.PMMReport().submit(customReportParams);
    }
}
