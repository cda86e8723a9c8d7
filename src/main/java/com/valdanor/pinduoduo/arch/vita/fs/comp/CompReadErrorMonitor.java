/*
 * Reports component read failures to one fixed report group and logs each as an error. Every
 * method builds a tag map holding the normalized compId from CompIdUtils and an errorType naming
 * the case, then sends it through the Vita reporter. After reporting, each method writes an error
 * log. Two cases also attach a string extra: a stack trace or a validation message. The methods
 * are static and share only constants, so they can be called in any order.
 */
package com.valdanor.pinduoduo.arch.vita.fs.comp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.vita.comp.read.CompNotReleasedTask;

import java.util.HashMap;
import java.util.Map;

public class CompReadErrorMonitor {

    /**
     * Report group shared by all four error cases; the errorType tag is what tells them apart.
     */
    private static final long COMPONENT_READ_ERROR_GROUP = 91162L;
    private static final String TAG = "Vita.CompReadErrorMonitor";

    public static void onReadInMainThread(@NonNull String compId) {
        // Reporting happens when the flow-control check passes or when running in debug mode;
        // otherwise the method neither reports nor logs.
        boolean enableReport =
                VitaContext.getConfigCenter()
                        .isFlowControl("ab_vita_report_read_in_main_thread_6180", true);
        if (enableReport || VitaContext.isDebug()) {
            Map<String, String> tags = new HashMap<>();
            tags.put("compId", CompIdUtils.getCompId(compId));
            tags.put("errorType", "onReadInMainThread");
            VitaContext.getVitaReporter()
                    .onReport(
                            COMPONENT_READ_ERROR_GROUP,
                            tags,
                            null,
                            null,
                            null
                    );
            String msg = String.format("onReadInMainThread, compId: %s", compId);
            // A fresh Throwable is logged so that the log carries the stack of the caller that
            // read on the main thread.
            Logger.e(TAG, msg, new Throwable());
        }
    }

    public static void onReadUnReleaseTimeout(@NonNull String compId, @NonNull Throwable e) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("errorType", "onReadUnReleaseTimeout");
        Map<String, String> extras = new HashMap<>();
        // The stack trace of e is flattened to text with Log.getStackTraceString and sent as an
        // extra alongside the tags.
        extras.put("throwable", Log.getStackTraceString(e));
        VitaContext.getVitaReporter()
                .onReport(
                        COMPONENT_READ_ERROR_GROUP,
                        tags,
                        extras,
                        null,
                        null
                );
        String msg = String.format("onReadUnReleaseTimeout, compId: %s", compId);
        Logger.e(TAG, msg, e);
    }

    public static void onReadUnReleaseWhenFinalize(@NonNull String compKey) {
        // In debug mode a CompNotReleasedTask for the key is also queued on the BS pool; the
        // report and log below run in every mode.
        if (VitaContext.isDebug()) {
            ThreadPoolDelegate.Holder.INSTANCE.execute(ThreadBiz.BS,
                    "CompReadErrorMonitor#onReadUnReleaseWhenFinalize", new CompNotReleasedTask(compKey));
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compKey));
        tags.put("errorType", "onReadUnReleaseWhenFinalize");
        VitaContext.getVitaReporter()
                .onReport(
                        COMPONENT_READ_ERROR_GROUP,
                        tags,
                        null,
                        null,
                        null
                );
        Logger.e(TAG, "onReadUnReleaseWhenFinalize, compId: %s", compKey);
    }

    public static void onReadValidateFail(@NonNull String compId, @NonNull String errorMsg) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("errorType", "onReadValidateFail");
        Map<String, String> extras = new HashMap<>();
        // The caller's message travels as an extra, while the tags follow the same compId and
        // errorType pattern as the other cases.
        extras.put("errorMsg", errorMsg);
        VitaContext.getVitaReporter()
                .onReport(
                        COMPONENT_READ_ERROR_GROUP,
                        tags,
                        extras,
                        null,
                        null
                );
        Logger.e(TAG, "onReadError, compId: %s, errorMsg: %s", compId, errorMsg);
    }
}
