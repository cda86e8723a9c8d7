/*
 * A fallback Reporter that writes id/value reports to the warning log and drops key-value and PMM
 * reports without logging. Static resource metrics still go through ResourceReportHelper, with
 * this reporter passed as the target.
 */
package meco.statistic.idkey;

import com.android.meco.base.report.Reporter;
import com.android.meco.base.report.ResourceParams;

import meco.report.ResourceReportHelper;

import java.util.Map;

import meco.logger.MLog;

public class DummyReporter implements Reporter {
    private static final String TAG = "Meco.DummyReporter";
    @Override
    public void report(int id, int value) {
        MLog.w(TAG, "report: id %d, value %d", id,  value);
    }

    @Override
    public void reportDaily(int id, int value) {
        MLog.w(TAG, "reportDaily: id %d, value %d", id, value);
    }

    /**
     * The body is empty, so key-value data is discarded without a trace.
     */
    @Override
    public void reportKV(int id, Map<String, String> stringTags, Map<String, String> stringData, Map<String, Long> longData) {
    }

    /**
     * The body is empty as well, so PMM data is discarded.
     */
    @Override
    public void reportPMM(int id, Map<String, String> stringTags, Map<String, String> stringData, Map<String, Long> longData) {
    }

    @Override
    public void reportStaticResourceLoadMetrics(ResourceParams params) {
        ResourceReportHelper.reportResource(this, params);
    }
}
