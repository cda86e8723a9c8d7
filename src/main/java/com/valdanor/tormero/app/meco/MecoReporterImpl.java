/*
 * Forwards Meco kernel metrics to the app's PMM tracker by building CustomReportParams and
 * submitting them through ITracker.PMMReport(). Integer reports carry the value as a single
 * "metricId" tag, while reportPMM adds app-state tags to the caller's maps before submitting.
 * Resource load metrics are passed on to ResourceReportHelper together with this reporter.
 */
package com.valdanor.tormero.app.meco;

import androidx.annotation.NonNull;

import com.android.meco.base.report.Reporter;
import com.android.meco.base.report.ResourceParams;
import com.android.meco.base.utils.ObjectUtils;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager;

import report.params.CustomReportParams;
import report.sink.ReportSink;

import java.util.HashMap;
import java.util.Map;

import meco.report.ResourceReportHelper;

public class MecoReporterImpl implements Reporter {

    private static final String TAG = "MecoReport";

    @Override
    public void report(int id, int tagValue) {
        Logger.i(TAG, "report: id %d, value %d", id, tagValue);
        HashMap<String, String> tags = new HashMap<>();
        // The value is sent as a string tag; e.g. report(7, 3) submits id 7 with the tags
        // {metricId: "3"}.
        tags.put("metricId", String.valueOf(tagValue));
        ReportSink reporter = ITracker.PMMReport();
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = id;
        builder.tags = tags;
        reporter.submit(builder.build());
    }

    @Override
    public void reportDaily(int id, int tagValue) {
        Logger.i(TAG, "reportDaily: id %d, value %d", id, tagValue);
        // Builds the same params as report, so daily and regular reports reach the tracker in the
        // same shape.
        HashMap<String, String> tags = new HashMap<>();
        tags.put("metricId", String.valueOf(tagValue));
        ReportSink reporter = ITracker.PMMReport();
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = id;
        builder.tags = tags;
        reporter.submit(builder.build());
    }

    @Override
    public void reportPMM(int id, Map<String, String> tagValue, Map<String, String> strValue, Map<String, Long> longValue) {
        // Null maps become empty ones, so the builder never receives null; a non-null tagValue map
        // passed in by the caller is changed in place by the puts below.
        if (tagValue == null) {
            tagValue = new HashMap<>();
        }
        if (strValue == null) {
            strValue = new HashMap<>();
        }
        if (longValue == null) {
            longValue = new HashMap<>();
        }
        // The foreground state is read at report time and start_by_user is always "true"; with all
        // three maps null, these two entries are the only tags submitted.
        tagValue.put("foreground", String.valueOf(AppLifecycleManager.INSTANCE.isForeground));
        tagValue.put("start_by_user", String.valueOf(Boolean.TRUE));
        Logger.i(TAG, "reportPMM: id %d, tagValue: %s, strValue: %s, longValue: %s", id, ObjectUtils.toString(tagValue), ObjectUtils.toString(strValue), ObjectUtils.toString(longValue));
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = id;
        builder.tags = tagValue;
        builder.extras = strValue;
        builder.longFields = longValue;
        CustomReportParams params = builder.build();
        ITracker.PMMReport().submit(params);
    }

    @Override
    public void reportKV(int checkCode, Map<String, String> extraInfo, Map<String, String> logMap, Map<String, Long> longValues) {

    }

    /**
     * Resource load metrics go through the kernel's resource report helper, as the default
     * reporter's do.
     */
    @Override
    public void reportStaticResourceLoadMetrics(@NonNull ResourceParams resourceParams) {
        ResourceReportHelper.reportResource(this, resourceParams);
    }
}
