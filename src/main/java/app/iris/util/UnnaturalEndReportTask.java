/*
 * Reports download tasks whose start records are still in the store, each as an "app_exit" event
 * under id 10310. For every record it sends the start and current process ids and timestamps, the
 * url, the business and the retry count. It then deletes the record, so that record is not
 * reported again. TaskReporter.reportStart posts this task to the worker handler at most once per
 * loaded class.
 */
package app.iris.util;

import android.os.Process;

import com.valdanor.core.track.ITracker;

import iris.download.db.IrisInfoStore;
import iris.download.db.StartInfo;

import report.sink.ReportSink;
import report.params.CustomReportParams;

import download.core.IrisLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnnaturalEndReportTask implements Runnable {

    @Override
    public void run() {
        try {
            List<StartInfo> startInfos =
                    IrisInfoStore.getInstance().getUnreportedStartInfos();
            IrisLog.error("Iris.CMTReporter", "find " + startInfos.size() + " tasks need report.");
            for (StartInfo startInfo : startInfos) {
                // Report to CMT
                Map<String, String> tags = new HashMap<>();
                tags.put("event", "app_exit");

                Map<String, String> fields = new HashMap<>();
                fields.put("url", startInfo.url);
                fields.put("business", String.valueOf(startInfo.business));
                // A null start process is reported as an empty string.
                String startProcess =
                        startInfo.startProcess == null ? "" : startInfo.startProcess;
                fields.put("start_process", startProcess);
                fields.put("start_timestamp", String.valueOf(startInfo.startTimestamp));
                fields.put("current_process", String.valueOf(Process.myPid()));
                fields.put("current_timestamp", String.valueOf(System.currentTimeMillis()));
                fields.put("retry_count", String.valueOf(startInfo.retryCount));

                // Report to cmt.
                ReportSink reportSink = ITracker.PMMReport();
                CustomReportParams.Builder builder = new CustomReportParams.Builder();
                builder.id = 10310L;
                builder.tags = tags;
                builder.extras = fields;
                reportSink.submit(builder.build());

                // Set reported.
                IrisInfoStore.getInstance().deleteStartInfo(startInfo.irisId);
            }
        } catch (Exception e) {
            // One exception ends the whole loop: the failing record and all records after it stay
            // stored and are found again on the next run.
            IrisLog.error("Iris.CMTReporter", "report error. e:" + e.getMessage());
        }

        // Logged whether or not the loop finished.
        IrisLog.error("Iris.CMTReporter", "report unnatural-end task done.");
    }
}
