/*
 * Sends download-task metrics through ITracker.PMMReport and keeps the start records that later
 * runs check. reportStart, on its first call in a process, posts an UnnaturalEndReportTask to the
 * worker handler when running in the main process. It then reports a start event under id 10160
 * and writes the full task into irisCallerInfo and a start row into irisStartInfo. reportTaskEvent
 * and reportTaskInfo report under id 10310, the first with expiry details or a dispatcher
 * snapshot, the second with the task's end result. reportError and reportToMarmot gate error
 * reporting on an AB flag and only log the outcome.
 */
package app.iris.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.track.ITracker;

import iris.download.db.IrisInfo;
import iris.download.db.IrisInfoStore;
import iris.download.db.IrisSqliteImp;
import app.download.dispatch.DownloadDispatcher;

import report.sink.ReportSink;
import report.params.CustomReportParams;

import download.DownloadCore;
import download.core.IrisLog;

import app.download.iris.DownloadResponse;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provide functions for task report.
 */
public class TaskReporter {

  /**
   * True until the first start report has checked whether tasks of earlier runs need reporting.
   */
  public static final AtomicBoolean mainProcessChecked = new AtomicBoolean(true);

  /**
   * Report task start event and save task data into database.
   *
   * @param info {@link IrisInfo} the task object.
   */
  public static void reportStart(@NonNull IrisInfo info) {
    // getAndSet(false) returns true to exactly one caller, even under concurrent calls, so the
    // check of earlier runs' tasks happens at most once per loaded class.
    if (mainProcessChecked.getAndSet (false)) {
      // reportUnnaturalEnd
      boolean mainProcess = false;
      Context context = DownloadManager.getContext ();
      if (context != null) {
        // The main process is the one whose process name equals the package name; with a null
        // context mainProcess stays false, and since the flag is already cleared, no later call
        // retries the check.
        mainProcess = TextUtils.equals (IrisUtils.getCurrentProcessName (context), context.getPackageName ());
      } else {
        IrisLog.error ("Iris.Utils", "isMainProcess: Context is null, IrisDownloadService not initialed.");
      }
      if (mainProcess) {
        Runnable reportTask = new UnnaturalEndReportTask ();
        // Posted to the worker handler, so the database read and the reporting of earlier tasks
        // run later and off the caller's thread.
        SharedHandler.getInstance ().workerHandler.handler.post (reportTask);
      }
    }

    Map<String, String> fields = new HashMap<> ();
    fields.put ("url", info.url);
    fields.put ("iris_id", info.irisId);
    Map<String, String> tags = new HashMap<> ();
    tags.put ("download_event", "start");
    tags.put ("error_code", "1");
    tags.put ("business", String.valueOf (info.business));
    tags.put ("iris_priority", info.irisPriority + "");

    // 1.Report to CMT
    ReportSink reportSink = ITracker.PMMReport ();
    CustomReportParams.Builder builder = new CustomReportParams.Builder ();
    builder.id = 10160L;
    builder.tags = tags;
    builder.extras = fields;
    reportSink.submit(builder.build ());

    // Save task info into database.
    IrisSqliteImp sqliteImp = IrisInfoStore.getInstance ().sqliteImp;
    // Without a database helper the task row is skipped and logged, but the start event above has
    // already been submitted.
    if (sqliteImp != null) {
      ContentValues values = new ContentValues ();
      values.put ("iris_id", info.irisId);
      values.put ("inner_id", info.innerId);
      values.put ("url", info.url);
      values.put ("filepath", info.filepath);
      values.put ("filename", info.fileName);
      values.put ("cache_filename", info.cacheFilename);
      values.put ("app_data", info.appData);
      values.put ("status", info.status);
      values.put ("current_bytes", info.currentBytes);
      values.put ("total_bytes", info.totalBytes);
      values.put ("last_modification", info.lastModification);
      values.put ("speed_limit", info.speedLimit);
      // Boolean options are stored as 1 or 0.
      values.put ("wifi_required", info.isWifiRequired ? 1 : 0);
      values.put ("weak_reference", info.isWeakReference ? 1 : 0);
      values.put ("callback_ui", info.isAutoCallbackToUiThread ? 1 : 0);
      values.put ("file_control_by_iris", info.isFileControlByIris ? 1 : 0);
      values.put ("send_broadcast", info.isSendBroadcast ? 1 : 0);
      values.put ("verify_md5", info.verifyMD5);
      values.put ("verify_key", info.verifyKey);
      values.put ("timeout", info.timeout);
      try {
        // Headers are stored as GSON JSON; if serialization throws, the row is still inserted
        // without a headers column, and error 12 is reported.
        values.put ("headers", IrisUtils.GSON.toJson (info.headers));
      } catch (Exception e) {
        String msg = "put request error:" + e.getMessage () + " request headers:"
          + info.headers.toString ();
        IrisLog.error ("Iris.SQLiteHelper", msg);
        reportError (12, msg);
      }
      values.put ("priority", info.priority);
      values.put ("business", info.business);
      values.put ("connection_type", info.connectionType);
      values.put ("max_connection_count", info.maxConnectionCount);
      sqliteImp.insert ("irisCallerInfo", values);
    } else {
      IrisLog.error ("Iris.SQLiteHelper",
        "insert task:[" + info.irisId + "] failed , irisSQLiteImp is null");
    }

    // Save start info into database.
    IrisInfoStore infoStore = IrisInfoStore.getInstance ();
    long currentTimeMillis = System.currentTimeMillis ();
    // The pid is stored as text so UnnaturalEndReportTask can later report it next to the
    // then-current pid; a different pid shows the task started in an earlier process.
    String process = String.valueOf (android.os.Process.myPid ());
    ContentValues startValues = new ContentValues ();
    startValues.put ("iris_id", info.irisId);
    startValues.put ("url", info.url);
    startValues.put ("start_timestamp", currentTimeMillis);
    startValues.put ("start_process", process);
    startValues.put ("business", info.business);
    IrisSqliteImp startSqliteImp = infoStore.sqliteImp;
    // This insert does not depend on the first one, so a start row can exist without a caller-info
    // row and the other way round.
    if (startSqliteImp != null) {
      startSqliteImp.insert ("irisStartInfo", startValues);
    } else {
      IrisLog.error ("Iris.SQLiteHelper",
        "insert2 task:[" + info.irisId + "] failed , irisSQLiteImp is null");
    }
  }

  public static void reportTaskEvent(@NonNull String event, @NonNull IrisInfo info) {
    Map<String, String> tags = new HashMap<> ();
    Map<String, String> fields = new HashMap<> ();
    tags.put ("event", event);
    tags.put ("business", "" + info.business);
    // "task_expired" events carry the stored sizes, the record's modification time and the file's
    // modification time, or "-" when getFile returns null; every other event carries the status,
    // the url and a snapshot of the dispatcher.
    if (TextUtils.equals (event, "task_expired")) {
      fields.put ("current_bytes", info.currentBytes + "");
      fields.put ("total_bytes", info.totalBytes + "");
      fields.put ("last_modify", info.lastModification + "");
      File file = info.getFile ();
      if (file != null) {
        fields.put ("file_last_modify", "" + file.lastModified ());
      } else {
        fields.put ("file_last_modify", "-");
      }
    } else {
      tags.put ("status", "" + info.status);
      fields.put ("url", info.url);
      DownloadDispatcher downloadDispatcher =
        DownloadCore.getInstance ().dispatcher;
      fields.put ("pause_all", "" + downloadDispatcher.paused.get ());
      fields.put ("extreme_running", "" + downloadDispatcher.extremeHighCallCount.get ());
      int pendingCount = 0;
      // The extreme-high calls are copied before iterating, so the loop walks a snapshot, and the
      // sizes of its list values are summed: lists of 3 and 2 give extreme_pending "5".
      Map<?, ?> extremeHighCalls = new LinkedHashMap<> (downloadDispatcher.extremeHighCalls);
      for (Map.Entry<?, ?> entry : extremeHighCalls.entrySet ()) {
        pendingCount += ((List<?>) entry.getValue ()).size ();
      }
      fields.put ("extreme_pending", pendingCount + "");
      fields.put ("waiting_count", "" + downloadDispatcher.waitingCalls.size ());
      fields.put ("running_count", "" + downloadDispatcher.runningCount ());
    }
    // Report to CMT

    ReportSink reportSink = ITracker.PMMReport ();
    CustomReportParams.Builder builder = new CustomReportParams.Builder ();
    builder.id = 10310L;
    builder.tags = tags;
    builder.extras = fields;
    reportSink.submit(builder.build ());

    // Every event is also logged with its tags and fields, at error level.
    IrisLog.error ("Iris.CMTReporter", "reportTimeoutTask: tags:" + tags.toString ()
      + " fields:" + fields.toString ());
  }

  /**
   * Reports how a task ended: its status and codes as tags, its url, sizes and costs as fields.
   */
  public static void reportTaskInfo(@NonNull IrisInfo info, @NonNull DownloadResponse response) {
    Map<String, String> tags = new HashMap<> ();
    Map<String, String> fields = new HashMap<> ();
    tags.put ("event", "task_end");
    tags.put ("business", "" + info.business);
    tags.put ("status", "" + response.status);
    tags.put ("error_code", "" + response.errorCode);
    tags.put ("response_code", "" + response.responseCode);
    tags.put ("from_breakpoint", "" + response.fromBreakpoint);
    fields.put ("url", info.url);
    fields.put ("total_size", "" + response.totalSize);
    fields.put ("total_cost", "" + response.totalCost);
    fields.put ("download_cost", "" + response.downloadCost);
    fields.put ("retry_count", "" + response.retryCount);
    // Uses the same id 10310 as reportTaskEvent and UnnaturalEndReportTask; the event tag
    // "task_end" tells these reports apart.
    CustomReportParams.Builder builder = new CustomReportParams.Builder ();
    builder.id = 10310L;
    builder.tags = tags;
    builder.extras = fields;
    ITracker.PMMReport ().submit(builder.build ());
  }

  /**
   * Report error info with a errorCode.
   *
   * @param errorCode error code
   * @param msg       error msg, it should be simple and high summary.
   */
  public static void reportError(int errorCode, @Nullable String msg) {
    // Delegates with an empty tag map.
    reportToMarmot (errorCode, msg, new HashMap<String, String> ());
  }

  /**
   * Report error info to marmot.
   *
   * @param errorCode error code .
   * @param msg       message
   * @param others    tags for report.
   */
  public static void reportToMarmot(
    int errorCode, @Nullable String msg, @NonNull Map<String, String> others) {
    try {
      // When the flag check passes, ITracker.error() is called and success is logged; otherwise
      // only the denial is logged with the code and message.
      if (AbTest.instance ()
        .isFlowControl ("ab_iris_report_to_marmot_5200", true)) {
        ITracker.error ();
        IrisLog.error ("Iris.CMTReporter", "report to marmot success, errorCode:" + errorCode
          + " msg:" + msg);
      } else {
        IrisLog.error ("Iris.CMTReporter", "report to marmot denied, errorCode:" + errorCode
          + " msg:" + msg);
      }
    } catch (Exception e) {
      // Any exception from the flag check or the tracker is caught and logged at info level, so
      // error reporting never throws to its callers.
      IrisLog.info (
        "Iris.CMTReporter",
        "reportToMarmot error:" + e.getMessage ());
    }
  }
}
