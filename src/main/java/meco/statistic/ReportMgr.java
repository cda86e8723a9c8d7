/*
 * Holds the one process-wide Reporter that the report helpers look up on every call. It starts as
 * a DummyReporter that only logs, until init installs a real reporter.
 */
package meco.statistic;

import com.android.meco.base.report.Reporter;

import meco.statistic.idkey.DummyReporter;

public class ReportMgr {
    private static final ReportMgr instance = new ReportMgr();
    private Reporter reporter;

    private ReportMgr(){
        reporter = new DummyReporter();
    }

    public static ReportMgr getInstance(){
        return instance;
    }

    public Reporter getReporter(){
        return reporter;
    }

    public void init(Reporter reporter){
        // Rejects null so that getReporter never returns null and callers can chain calls on its
        // result.
        if (reporter == null){
            throw new IllegalArgumentException("reporter can not be null");
        }

        this.reporter = reporter;
    }
}
