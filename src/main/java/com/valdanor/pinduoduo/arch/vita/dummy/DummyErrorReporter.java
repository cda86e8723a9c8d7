/*
 * Sends vita error events to the tracker as custom reports under group 90377, tagging each with
 * track_key "on_unexpected", the given tag prefixed with "dummy_", and a component id. The
 * overloads that take extras or a throwable all end in the three-argument onCompUnexpected. Plain
 * unexpected events pass an empty component id, and caught throwables pass their stack trace as
 * the only extra. The two-argument variants hand this reporter to ErrorReporterHelper instead.
 */
package com.valdanor.pinduoduo.arch.vita.dummy;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;
import com.valdanor.pinduoduo.vita.error.reporter.ErrorReporterHelper;

import app.util.StringHelper;
import report.params.CustomReportParams;

import java.util.HashMap;
import java.util.Map;

public class DummyErrorReporter implements ErrorReporter {
    @Override
    public void onCompUnexpected(@NonNull String tag, @NonNull String compId, @Nullable Map<String, String> extra) {
        Map<String, String> tags = StringHelper.singletonMap("track_key", "on_unexpected");
        // The prefix keeps these tags apart from other reporters, so a tag of "load" is sent as
        // "dummy_load".
        tags.put("error_tag", "dummy_" + tag);
        tags.put("comp_id", compId);
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = 90377L;
        builder.tags = tags;
        // Extras go through as given and may be null.
        builder.extras = extra;
        CustomReportParams customReportParams = builder.build();
        ITracker.PMMReport().submit(customReportParams);
    }

    @Override
    public void onUnexpected(@NonNull String tag, @Nullable Map<String, String> extra) {
        // An empty compId marks an event that is not tied to any component.
        onCompUnexpected(tag, "", extra);
    }

    @Override
    public void onCaughtThrowable(@NonNull String scene, @NonNull String compId, @NonNull Throwable throwable) {
        Map<String, String> extra = new HashMap<>();
        // The whole stack trace is flattened into one string under the "exception" key.
        extra.put("exception", Log.getStackTraceString(throwable));
        onCompUnexpected(scene, compId, extra);
    }

    @Override
    public void onCaughtThrowable(@NonNull Throwable throwable) {
        // With no scene or component known, the report uses scene "undefined" and an empty compId.
        onCaughtThrowable("undefined", "", throwable);
    }

    @Override
    public void onCompUnexpected(String tag, String compId) {
        ErrorReporterHelper.reportCompUnexpected(this, tag, compId);
    }

    @Override
    public void onUnexpected(String tag) {
        ErrorReporterHelper.reportUnexpected(this, tag);
    }
}
