/*
 * On a worker thread, this startup task trims crash log files, reports the process start state to
 * the plugin host, checks why the previous process exited (API 30 and up), lists stored file
 * sizes, and uploads or deletes cached native tombstones and ANR files. It then uploads cached
 * crash and ANR info, may clear stale page info, loads previous info, and schedules a cleanup step
 * 15 s later. The steps run one after another inside a single posted runnable. They share the
 * JsonSharedPreferences keys last_process_pid, process_exit_info_report_time and lastPageInfo_583
 * across process starts. An uncaught exception in any step stops every step after it, including
 * the delayed post.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import com.valdanor.pinduoduo.anr.AnrUploader;
import com.valdanor.pinduoduo.papm.core.JsonSharedPreferences;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;
import xcrash.FileManager;
import xcrash.Util;
import xcrash.XCrash;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup work for the crash plugin. It posts everything to the front of the worker pool queue, so
 * it runs ahead of work already waiting there.
 */
public class PluginInitTask implements Runnable {

    /**
     * Helper that supplies crashCount and host, and is passed to the cached-upload and
     * receiver-registration helpers.
     */
    public final CrashPluginHelper crashPlugin;

    /**
     * Only stores the helper; no work starts until run is called.
     */
    public PluginInitTask(CrashPluginHelper crashPluginHelper) {
        this.crashPlugin = crashPluginHelper;
    }

    @Override
    public void run() {
        // Kept final because the posted runnable reuses this same handler at the end to schedule
        // the delayed cleanup.
        final ThreadHandler workerPool = PapmThreadPool.getInstance().getWorkerPool();
        workerPool.handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // Logs the helper's crashCount together with the time since boot, so the start of
                // this work can be matched against other logs.
                PapmUtils.logInfo("Papm.Crash.Plugin", "apm sdk init: " + crashPlugin.crashCount + " elapsedRealTime: " + SystemClock.elapsedRealtime());
                FileManager fileManager = FileManager.instance;
                // Trimming is skipped when the log directory cannot be created. The two
                // maintenance steps sit in separate try blocks, so a failure in tombstone trimming
                // still lets placeholder maintenance run.
                if (Util.checkAndCreateDir(fileManager.logDir)) {
                    File logDir = new File(fileManager.logDir);
                    try {
                        // Each call passes a file suffix and a count limit taken from the matching
                        // FileManager field.
                        fileManager.doMaintainTombstoneType(logDir, ".native.xcrash", fileManager.nativeLogCountMax);
                        fileManager.doMaintainTombstoneType(logDir, ".java.xcrash", fileManager.javaLogCountMax);
                        fileManager.doMaintainTombstoneType(logDir, ".anr.xcrash", fileManager.anrLogCountMax);
                        // Only one trace file is kept, whatever the configured maximums are.
                        fileManager.doMaintainTombstoneType(logDir, ".trace.xcrash", 1);
                    } catch (Exception e) {
                        // A failure is logged under the "xcrash" tag and ends only this try block.
                        XCrash.logger.e("xcrash", "FileManager doMaintainTombstone failed", e);
                    }
                    try {
                        fileManager.doMaintainPlaceholder(logDir);
                    } catch (Exception e) {
                        XCrash.logger.e("xcrash", "FileManager doMaintainPlaceholder failed", e);
                    }
                }

                // The main process reports state "0". Another process reports "2" only when at
                // most one process name is known; otherwise nothing is reported.
                if (CommonUtil.isMainProcess(PapmCore.getInstance().application)) {
                    // The main process always reports with the second argument true.
                    crashPlugin.host.onCrashStateChanged("0", true);
                } else {
                    Set<String> processNames = PapmCore.getInstance().processNames;
                    // A null set counts the same as a set of at most one name. For example, two
                    // names log and skip the report, while one name or null reports "2".
                    if (processNames != null && processNames.size() > 1) {
                        PapmUtils.logInfo("Papm.Crash.Plugin", "current process is not the first start process or main process, return.");
                    } else {
                        crashPlugin.host.onCrashStateChanged("2", true);
                    }
                }
                // getHistoricalProcessExitReasons exists from API 30, so the whole exit-info block
                // is skipped below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Cast so the editor field of JsonSharedPreferences can be used below.
                    JsonSharedPreferences sharedPreferences = (JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences();
                    Application mApplication = PapmCore.getInstance().application;
                    // A stored 0 means no earlier pid was recorded, and then no lookup happens.
                    int lastProcessPid = sharedPreferences.getInt("last_process_pid", 0);
                    PapmUtils.logInfo("Papm.ApplicationExitInfo", "last process pid: " + lastProcessPid);
                    JsonSharedPreferences.JsonEditor pidEditor = sharedPreferences.editor;
                    // The current pid is written and committed before the lookup, so the next
                    // start queries this process even if the code below throws.
                    pidEditor.putInt("last_process_pid", Process.myPid());
                    pidEditor.commit();
                    // Throws NullPointerException when host is null, and nothing in this runnable
                    // catches it, so every later step would be skipped.
                    Objects.requireNonNull(CrashPluginHelper.getInstance().host);

                    if (lastProcessPid != 0) {
                        // The ActivityManager is obtained through SensitiveApi rather than
                        // directly from the context.
                        ActivityManager activityManager = (ActivityManager) SensitiveApi.getSystemService(mApplication, Context.ACTIVITY_SERVICE);
                        List<ApplicationExitInfo> list = null;
                        try {
                            // Asks for at most one record for the previous pid. A failing call
                            // leaves list null, which is then treated the same as an empty result.
                            list = activityManager.getHistoricalProcessExitReasons(mApplication.getPackageName(), lastProcessPid, 1);
                        } catch (Throwable tr) {
                        }
                        if (list == null || list.isEmpty()) {
                            PapmUtils.logInfo("Papm.ApplicationExitInfo", "applicationExitInfo is not exit.");
                        } else {
                            // Only the first entry is read, which matches the limit of one passed
                            // to the lookup.
                            ApplicationExitInfo applicationExitInfo = list.get(0);
                            if (applicationExitInfo == null) {
                                PapmUtils.logInfo("Papm.ApplicationExitInfo", "applicationExitInfo is null.");
                            } else {
                                PapmUtils.logInfo("Papm.ApplicationExitInfo", "applicationExitInfo:\n" + applicationExitInfo.toString());
                                // The report time is stored only when a report is actually sent.
                                // With no stored time, ts is 0 and the check passes.
                                long ts = sharedPreferences.getLong("process_exit_info_report_time", 0L);
                                // Wall-clock time is compared with the stored report time. For
                                // example, a stored 1,000,000 and now at 1,100,000 differ by
                                // 100,000 ms, below 120,000, so nothing is sent.
                                long now = System.currentTimeMillis();
                                // at most one report every two minutes
                                if (now - ts < 120000L) {
                                    PapmUtils.logInfo("Papm.ApplicationExitInfo", "process exit too frequent, return");
                                } else {
                                    // Exits the user asked for, non-main processes, and
                                    // descriptions of the form "scheduleCrash for ... failed" are
                                    // logged and dropped.
                                    if (applicationExitInfo.getReason() == ApplicationExitInfo.REASON_USER_REQUESTED) {
                                        PapmUtils.logInfo("Papm.ApplicationExitInfo", "reason user requested, return");
                                    } else if (!PapmCore.getInstance().isMainProcess()) {
                                        PapmUtils.logInfo("Papm.ApplicationExitInfo", "not main thread, not upload, return");
                                    } else {
                                        // TextUtils.isEmpty also accepts null. "scheduleCrash for
                                        // x failed" is dropped, while "scheduleCrash for x"
                                        // without the suffix goes on to be reported.
                                        String description = applicationExitInfo.getDescription();
                                        if (!TextUtils.isEmpty(description)
                                                && description.startsWith("scheduleCrash for")
                                                && description.endsWith("failed")) {
                                            PapmUtils.logInfo("Papm.ApplicationExitInfo", "scheduleCrash for xxx failed., return");
                                        } else {
                                            // apply writes asynchronously, while the pid was
                                            // written with a blocking commit.
                                            JsonSharedPreferences.JsonEditor reportEditor = sharedPreferences.editor;
                                            // The time is saved before the task is queued, so a
                                            // second report within two minutes is throttled
                                            // whatever happens to the upload.
                                            reportEditor.putLong("process_exit_info_report_time", now);
                                            reportEditor.apply();
                                            // Every summary value is turned into a String, and
                                            // LinkedHashMap keeps the keys in the order they were
                                            // put.
                                            LinkedHashMap summaryInfo = new LinkedHashMap();
                                            summaryInfo.put("processName", CommonUtil.getProcessName());
                                            summaryInfo.put("reason", String.valueOf(applicationExitInfo.getReason()));
                                            summaryInfo.put("status", String.valueOf(applicationExitInfo.getStatus()));
                                            summaryInfo.put("importance", String.valueOf(applicationExitInfo.getImportance()));
                                            summaryInfo.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));

                                            // The raw description goes in unchanged and may be
                                            // null here.
                                            LinkedHashMap detailInfo = new LinkedHashMap();
                                            detailInfo.put("description", applicationExitInfo.getDescription());
                                            detailInfo.put("timeStamp", String.valueOf(applicationExitInfo.getTimestamp()));
                                            detailInfo.put("detailInfo", applicationExitInfo.toString());
                                            detailInfo.put("brand", CommonUtil.getBrand());

                                            // The report is handed to the general pool with
                                            // execute, not to the handler this code runs on.
                                            PapmThreadPool.getInstance().execute(new ExitInfoTask(summaryInfo, detailInfo, applicationExitInfo));
                                            Objects.requireNonNull(CrashPluginHelper.getInstance().host);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // File listing runs only when the application package name matches PapmCore's
                // name, ignoring case.
                final boolean isRealApp = PapmCore.getInstance().application.getPackageName().equalsIgnoreCase(PapmCore.getInstance().getPackageNameOrEmpty());
                if (isRealApp) {
                    // Stays null if building the File throws, for example when dataDir is null,
                    // and then the listing is skipped.
                    File dataDir = null;
                    try {
                        dataDir = new File(PapmCore.getInstance().dataDir);
                    } catch (Throwable tr) {
                    }
                    if (dataDir != null) {
                        ArrayList<String> papmFilesList = new ArrayList<>();
                        // Fills papmFilesList with the file paths found from dataDir down.
                        PapmUtils.collectFilePaths(dataDir, papmFilesList);
                        if (!papmFilesList.isEmpty()) {
                            PapmUtils.logInfo("Papm.Crash.PluginHelper", "printFilesOfPapm: \n");
                            for (String filePath : papmFilesList) {
                                // Placeholder files are left out of the size listing.
                                if (filePath.contains("placeholder")) {
                                    continue;
                                }
                                try {
                                    // File.length returns 0 for a path that no longer exists, so a
                                    // vanished file prints 0 rather than failing.
                                    PapmUtils.logInfo("Papm.Crash.PluginHelper", filePath + "\t" + new File(filePath).length());
                                } catch (Throwable tr) {
                                    PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "printFilesOfPapm fail", tr);
                                }
                            }
                        }
                    }
                }

                // Throws NullPointerException when host is null, which would end the runnable
                // before the uploads below.
                Objects.requireNonNull(crashPlugin.host);

                File nativeCrashDir = new File(CrashProcessor.tombstoneDir);
                File[] tombstones;
                if (nativeCrashDir.exists() && nativeCrashDir.canRead()) {
                    // listFiles can return null on an I/O error, and that is handled the same as
                    // an empty listing.
                    tombstones = nativeCrashDir.listFiles(new TombstoneFilter());
                } else {
                    PapmUtils.logInfo("Papm.Crash.Processor", "getCachedNativeCrashTombstonePathList dir not exist or unread, return.");
                    // A missing or unreadable directory leads to the empty-list log below.
                    tombstones = null;
                }
                if (tombstones != null && tombstones.length != 0) {
                    // Sorting by file name gives a stable processing order.
                    Arrays.sort(tombstones);
                    for (File tombstone : tombstones) {
                        // Age is 14 days when the difference reaches 1,209,600,000 ms (14 × 24 ×
                        // 3600 × 1000). A name with no "_" throws ArrayIndexOutOfBoundsException
                        // here, which is caught like a parse error.
                        try {
                            // The crash time is the second "_"-separated part of the name. For
                            // example, "x_1000_y" gives 1000. If parsing fails, the exception is
                            // logged and the file is still uploaded.
                            long crashTime = PapmUtils.parseLong(tombstone.getName().split("_")[1]);
                            // older than 14 days
                            if (CrashPluginHelper.currentTime() - crashTime >= 1209600000L) {
                                PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedAnrTombstone too old. delete: " + tombstone.getPath());
                                // After the delete, continue skips the upload for this file.
                                SensitiveApi.deleteFile(tombstone);
                                continue;
                            }
                        } catch (Exception e) {
                            PapmUtils.logInfo("Papm.Crash.Processor", Log.getStackTraceString(e));
                        }
                        // Every tombstone not deleted as too old reaches this call, including
                        // those whose names could not be parsed.
                        CrashProcessor.handleNativeCrash(tombstone.getPath(), null, null, true, false);
                    }
                } else {
                    PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedNativeCrashTombstone tombstone file path list is empty, return.");
                }

                // ANR file names carry the time in part 1 and the pid in part 2.
                File anrDir = new File(AnrUploader.anrDir);
                if (anrDir.exists() && anrDir.canRead()) {
                    // Uses the TombstoneFilter from the anr package, not the one used for native
                    // tombstones above.
                    File[] anrFiles = anrDir.listFiles(new com.valdanor.pinduoduo.anr.TombstoneFilter());
                    if (anrFiles != null && anrFiles.length != 0) {
                        Arrays.sort(anrFiles);
                        for (File anrFile : anrFiles) {
                            try {
                                String[] nameParts = anrFile.getName().split("_");
                                // A name with fewer than three "_" parts throws here and is
                                // handled by the catch below.
                                String pid = nameParts[2];
                                PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrTombstone pid: " + pid);
                                // A file written by the current pid is skipped, not uploaded.
                                if (String.valueOf(Process.myPid()).equals(pid)) {
                                    PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrTombstone pid == Process.myPid(), return.");
                                    continue;
                                }
                                // The time is parsed only after the pid check, so a file from the
                                // current pid is skipped without any age check.
                                long anrTime = PapmUtils.parseLong(nameParts[1]);
                                // older than 14 days
                                if (CrashPluginHelper.currentTime() - anrTime >= 1209600000L) {
                                    PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrTombstone too old. delete: " + anrFile.getPath());
                                    SensitiveApi.deleteFile(anrFile);
                                    continue;
                                }
                            } catch (Throwable tr) {
                                // Unlike the native loop, any failure in the name checks deletes
                                // the file, and control then still reaches the upload call below.
                                PapmUtils.logInfo("Papm.Anr.Uploader", Log.getStackTraceString(tr));
                                SensitiveApi.deleteFile(anrFile);
                            }
                            AnrUploader.parseAndUploadAnrInfo(anrFile.getPath(), true, null);
                        }
                    } else {
                        PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrTombstone anr file is empty, return.");
                    }
                } else {
                    PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrTombstone dir not exist or unread, return.");
                }

                // Called with true here, while the delayed step calls it with false only when that
                // step throws.
                CrashPluginHelper.uploadCachedCrashAndAnrInfo(crashPlugin, true);

                // Runs only in the main process and only when PapmCore does not ask to keep the
                // last page info.
                if (PapmCore.getInstance().isMainProcess() && !PapmCore.getInstance().shouldKeepLastPageInfo()) {
                    boolean cleared = false;
                    // Reading and clearing run under pageInfoLock so other users of that lock
                    // never see a half-done update.
                    synchronized (CrashInfoHelper.pageInfoLock) {
                        String lastPageInfo = ((JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences())
                                .getString("lastPageInfo_583", "");
                        if (!TextUtils.isEmpty(lastPageInfo)) {
                            Map pageInfo = null;
                            try {
                                // On a JSONException pageInfo stays null, so nothing is cleared.
                                pageInfo = JsonUtils.jsonToStringMap(new JSONObject(lastPageInfo));
                            } catch (JSONException e) {
                                PapmUtils.logInfoWithThrowable("Papm.Crash.Plugin", "mayClearLastPageInfo fail", e);
                            }
                            if (pageInfo != null && pageInfo.containsKey("pid")) {
                                // For example, a stored pid "1234" while this process is 5678
                                // clears the value, whereas a matching pid keeps it.
                                String pid = (String) pageInfo.get("pid");
                                // keep the page info written by this same process
                                if (Process.myPid() != Integer.valueOf(pid).intValue()) {
                                    JsonSharedPreferences.JsonEditor pageEditor = ((JsonSharedPreferences) PapmCore.getInstance()
                                            .getSharedPreferences()).editor;
                                    // Writing "" instead of removing the key makes later reads
                                    // return the empty default, which the check above skips.
                                    pageEditor.putString("lastPageInfo_583", "");
                                    pageEditor.commit();
                                    cleared = true;
                                }
                            }
                        }
                    }
                    // The log happens after the lock is released, so logging does not extend the
                    // locked section.
                    if (cleared) {
                        PapmUtils.logInfo("Papm.Crash.Plugin", "clear lastPageInfo");
                    }
                }

                Objects.requireNonNull(crashPlugin.host);
                Objects.requireNonNull(crashPlugin.host);
                // Runs on this worker thread before the delayed step removes the last_crash_info,
                // last_anr_info and last_wrong_info keys 15 s later.
                CrashInfoHelper.loadPreviousInfo();
                // Clears the stored last-info keys, refreshes device info and registers the
                // network receiver 15 s after startup. If any of these throw, cached crash and ANR
                // info is uploaded with false.
                workerPool.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // One try covers the key removal, the device-info refresh and the receiver
                        // registration, so a failure in any of them leads to the same fallback.
                        try {
                            JsonSharedPreferences.JsonEditor editor = ((JsonSharedPreferences) PapmCore.getInstance()
                                    .getSharedPreferences()).editor;
                            editor.remove("last_crash_info");
                            editor.remove("last_anr_info");
                            editor.remove("last_wrong_info");
                            // This removes the key "lastPageInfo", which is a different key from
                            // "lastPageInfo_583" handled above.
                            editor.remove("lastPageInfo");
                            // apply writes in the background, and a failure there would not reach
                            // this catch.
                            editor.apply();
                            DeviceInfoCache.getInstance().refresh();
                            // The receiver is registered only after the removal and refresh above
                            // have finished without throwing.
                            CrashPluginHelper.registerNetworkChangeReceiver(crashPlugin);
                        } catch (Throwable tr) {
                            PapmUtils.logInfoWithThrowable("Papm.Crash.Plugin", "", tr);
                            // The fallback uses the same upload helper as the earlier step,
                            // passing false this time.
                            CrashPluginHelper.uploadCachedCrashAndAnrInfo(crashPlugin, false);
                        }
                    }
                }, 15000L);
            }
        });
    }
}
