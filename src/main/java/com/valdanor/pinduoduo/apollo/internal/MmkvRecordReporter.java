/*
 * Collects per-module read and write outcomes of local config storage in static counters. It sends
 * them, together with load, save and write-error events, through ReportUtils.reportImmediatelyPmm
 * under one metric id. Success and error counters are keyed by module name plus "read" or "write",
 * while the retry and load-failure counters use the bare name. Write counts accumulate through
 * updateWriteRecord until reportWrite sends and removes them. Read counts are gathered by tasks
 * queued on PendingTasks, which report and reset a module once its reads pass reportFrequency.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.apollo.update.PrefUtils;
import com.valdanor.pinduoduo.e.a.p.report.PendingTasks;
import com.valdanor.pinduoduo.config.model.ConfigState;
import com.valdanor.pinduoduo.apollo.cost.ReportConfig;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig.RemoteConfigHolder;

import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MmkvRecordReporter {
    private static final String TAG = "Apollo.MMKVWriteReadRecord";
    /**
     * Keys are name+type, e.g. "mango_abread"; every lookup builds the same concatenation, so
     * changing it in one place breaks the others.
     */
    public static final Map<String, Integer> successCounts = new ConcurrentHashMap<>();
    public static final Map<String, Integer> errorCounts = new ConcurrentHashMap<>();
    /**
     * Reads that failed with an empty store, keyed by bare name.
     */
    public static final Map<String, Integer> readErrorOnLoadCounts = new ConcurrentHashMap<>();
    /**
     * Failed writes reported with canRetry, keyed by bare name.
     */
    public static final Map<String, Integer> writeRetryCounts = new ConcurrentHashMap<>();
    /**
     * The part of readErrorOnLoadCounts where isReadFailed was false.
     */
    public static final Map<String, Integer> readLoadFailedCounts = new ConcurrentHashMap<>();

    /**
     * A null state is logged and ignored. A dirty state counts as a write success. Otherwise the
     * write error count grows, and with canRetry the retry count grows as well.
     */
    public static void updateWriteRecord(final String name, final ConfigState dataWithCode,
                                         final boolean canRetry) {
        if (dataWithCode == null) {
            Logger.w(TAG, "updateWriteRecord dataWithCode is null");
            return;
        }

        if (dataWithCode.dirty) {
            incrementSuccessCount(name, "write");
        } else {
            incrementErrorCount(name, "write");
            if (canRetry) {
                synchronized (name) {
                    Integer currentRetryCount = writeRetryCounts.get(name);
                    if (currentRetryCount == null) {
                        currentRetryCount = 0;
                    }
                    writeRetryCounts.put(name, currentRetryCount + 1);
                }
            }
        }
    }

    public static void enqueueReadReport(final String name, final boolean success, final boolean isEmpty,
                                         final boolean isReadFailed) {
        // Counts are read and updated under the lock on name, so the threshold test, report and
        // reset happen as one step relative to the other counter updates.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (name) {
                    long moduleSuccessCount = getSuccessCount(name, "read");

                    Integer errorCountObj = errorCounts.get(name + "read");
                    long moduleFailCount = 0;
                    if (errorCountObj != null) {
                        moduleFailCount = errorCountObj.intValue();
                    }
                    Integer errorReadOnLoadObj = readErrorOnLoadCounts.get(name);
                    int moduleErrorReadOnLoad = errorReadOnLoadObj == null ? 0 : errorReadOnLoadObj.intValue();
                    Integer moduleErrorReadOnLoadFailedObj = readLoadFailedCounts.get(name);
                    int moduleErrorReadOnLoadFailed = moduleErrorReadOnLoadFailedObj == null ? 0 : moduleErrorReadOnLoadFailedObj.intValue();

                    // The threshold test runs before this read is counted, so the read that
                    // triggers the report starts the next window. With reportFrequency 200, once
                    // 201 reads are recorded, the next task reports 201, resets, and counts its
                    // own read as 1.
                    if ((moduleSuccessCount + moduleFailCount) > reportFrequency) {
                        reportRead(name, moduleSuccessCount, moduleFailCount, moduleErrorReadOnLoad, moduleErrorReadOnLoadFailed);
                        resetReadRecord(name);
                    }

                    if (success) {
                        incrementSuccessCount(name, "read");
                    } else {
                        incrementErrorCount(name, "read");
                        // Load-failure counters move only for failed reads, and
                        // recordReadLoadFailure further requires isEmpty.
                        recordReadLoadFailure(name, isEmpty, isReadFailed);
                    }
                }
            }
        };
        // the counting runs later, when the pending tasks are executed
        List<Runnable> pendingTasks = PendingTasks.pendingTasks;
        // The list is shared, so the add locks on the list itself.
        synchronized (pendingTasks) {
            pendingTasks.add(r);
        }
    }

    /**
     * Failures on a non-empty store are ignored. An empty read increments readErrorOnLoadCounts,
     * and also readLoadFailedCounts when isReadFailed is false. Both are only incremented here and
     * only removed together, so the second never exceeds the first.
     */
    public static void recordReadLoadFailure(final String name, boolean isEmpty, boolean isReadFailed) {
        if (isEmpty) {
            synchronized (name) {
                Integer erroReadObj = readErrorOnLoadCounts.get(name);
                int errorReadCount = erroReadObj == null ? 0 : erroReadObj;
                readErrorOnLoadCounts.put(name, errorReadCount + 1);
                if (!isReadFailed) {
                    Integer erroReadLoadFailedObj = readLoadFailedCounts.get(name);
                    int erroReadLoadFailedCount = erroReadLoadFailedObj == null ? 0 : erroReadLoadFailedObj;
                    readLoadFailedCounts.put(name, erroReadLoadFailedCount + 1);
                }
            }
        }
    }

    /**
     * Removes the four read-side counters so the next window starts from zero; write counters are
     * left in place.
     */
    public static void resetReadRecord(final String name) {
        synchronized (name) {
            successCounts.remove(name + "read");
            errorCounts.remove(name + "read");
            readErrorOnLoadCounts.remove(name);
            readLoadFailedCounts.remove(name);
        }
    }

    public static void incrementErrorCount(String name, String type) {
        synchronized (name) {
            Integer errCountObj = errorCounts.get(name + type);
            int errCount = errCountObj == null ? 0 : errCountObj;
            errorCounts.put(name + type, errCount + 1);
        }
    }

    /**
     * Returns the new count, e.g. 1 for the first success of a name and type.
     */
    public static int incrementSuccessCount(String name, String type) {
        synchronized (name) {
            Integer successCountObj = successCounts.get(name + type);
            int successCount = successCountObj == null ? 0 : successCountObj;
            successCount++;
            successCounts.put(name + type, successCount);
            return successCount;
        }
    }

    /**
     * Sends one read window's counts. The caller passes values read under the name lock and resets
     * them afterwards.
     */
    public static void reportRead(String name, long successCount, long errorCount, long errorReadOnLoadCount, long errorReadLoadFailedCount) {
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("module_id", name);
        tagMap.put("type", "read");
        String processName = ProcessUtils.getProcessName();
        tagMap.put("report_process_name",processName);
        Map<String, Long> longMap = new HashMap<>();
        longMap.put("read_error_num", errorCount);
        longMap.put("read_success_num", successCount);
        //每次上报完重置
        longMap.put("read_error_num_when_load", errorReadOnLoadCount);
        longMap.put("read_error_num_loaded_failed", errorReadLoadFailedCount);
        Logger.i(TAG, "reportRead tagMap: " + tagMap + " longMap: " + longMap);

        ReportUtils.reportImmediatelyPmm(20013L, tagMap, null, longMap);
    }

    /**
     * A missing key reads as 0; this read takes no lock.
     */
    public static long getSuccessCount(String name, String type) {
        long successCount = 0;
        Integer successCountObj = successCounts.get(name + type);
        if (successCountObj != null) {
            successCount = successCountObj.intValue();
        }
        return successCount;
    }

    /**
     * Reads the three write counters without the lock and reports them, treating missing ones as
     * 0. Only then does it remove them under the lock.
     */
    public static void reportWrite(String name) {
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("module_id", name);
        tagMap.put("type", "write");

        String processName = ProcessUtils.getProcessName();
        tagMap.put("report_process_name",processName);
        Map<String, Long> longMap = new HashMap<>();
        Integer errCountWriteObj = errorCounts.get(name + "write");
        long errCountWrite = errCountWriteObj == null ? 0 : errCountWriteObj;
        longMap.put("write_error_num", errCountWrite);
        longMap.put("write_success_num", getSuccessCount(name, "write"));
        Integer writeRetryCountObj = writeRetryCounts.get(name);
        long writeRetryCount = writeRetryCountObj == null ? 0 : writeRetryCountObj;
        longMap.put("write_retry_error_num", writeRetryCount);
        Logger.i(TAG, "reportWrite tagMap: " + tagMap + " longMap: " + longMap);

        ReportUtils.reportImmediatelyPmm(20013L, tagMap, null, longMap);

        synchronized (name) {
            successCounts.remove(name + "write");
            errorCounts.remove(name + "write");
            writeRetryCounts.remove(name);
        }
    }

    /**
     * Null or empty sets are logged and skipped, and so are empty codes inside the set.
     */
    public static void reportWriteErrorCodes(String name, Set<String> errorCodes) {
        if (errorCodes == null || errorCodes.isEmpty()) {
            Logger.w(TAG, "reportWriteErrorCode errorCodes is null");
            return;
        }
        Iterator<String> iterator = errorCodes.iterator();
        Set<String> finalCodes = new HashSet<>();
        while (iterator.hasNext()) {
            String errorCode = iterator.next();
            if (TextUtils.isEmpty(errorCode)) {
                Logger.w(TAG, "reportWriteErrorCode errorCode is empty");
                continue;
            }
            // "2", "3", "4" and any unknown code become "-1", while "1" and "-100" pass through.
            // The set merges duplicates, so {"2", "7", "1"} sends two events: "-1" and "1".
            if (errorCode.equals(String.valueOf(2))
                    || errorCode.equals(String.valueOf(3))
                    || errorCode.equals(String.valueOf(4))) {
                finalCodes.add(String.valueOf(-1));
            } else if (errorCode.equals(String.valueOf(1))) {
                finalCodes.add(String.valueOf(1));
            } else if(errorCode.equals(String.valueOf(-100))) {
                finalCodes.add(String.valueOf(-100));
            } else {
                finalCodes.add(String.valueOf(-1));
            }
        }
        // One event per distinct mapped code, carrying no count fields.
        for (String code : finalCodes) {
            Map<String, String> tagMap = new HashMap<>();
            tagMap.put("module_id", name);
            tagMap.put("error_code", code);
            ReportUtils.reportImmediatelyPmm(20013L, tagMap, null, null);
            Logger.i(TAG, "reportWrite tagMap: " + tagMap);
        }
    }

    public static void reportLoadStatus(String name, boolean success, String failedMsg, boolean readFailed, boolean empty) {
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("module_id", name);
        tagMap.put("load_local_data_status", String.valueOf(success));
        tagMap.put("load_local_is_read_error", String.valueOf(readFailed));
        tagMap.put("load_local_is_file_empty", String.valueOf(empty));
        // Only the three listed module names read a full-update preference; any other name reports
        // false.
        boolean hasFullUpdate = false;
        switch (name) {
            case "mango_ab": {
                hasFullUpdate = PrefUtils.getBoolean("ab_has_full_update");
                break;
            }
            case "mango-config-kv": {
                hasFullUpdate = PrefUtils.getBoolean("config_has_full_update");
                break;
            }
            case "mango_ab_exp": {
                hasFullUpdate = PrefUtils.getBoolean("exp_has_full_update");
                break;
            }
        }
        tagMap.put("has_full_update", String.valueOf(hasFullUpdate));
        long version = RemoteConfigHolder.getStoredVersion();
        // A stored version of 0 leaves out the upgrade tag; otherwise the tag is true when the
        // stored version is lower than the current one.
        if (version != 0) {
            boolean result = version < RemoteConfigHolder.getCurrentVersion();
            tagMap.put("is_upgrade_from_not_bottom_support", String.valueOf(result));
        }
        // is_first_launch defaults to true when the config holds no value.
        tagMap.put("is_first_launch", String.valueOf(PapmUtils.getConfigInstance().getBoolean("is_first_launch", true)));
        // Despite its name this map carries string fields; the failure message is added only when
        // non-empty.
        Map<String, String> longMap = new HashMap<>();
        if (!TextUtils.isEmpty(failedMsg)) {
            longMap.put("load_local_data_fail_msg", failedMsg);
        }
        Logger.i(TAG, "reportLoadData tagMap: " + tagMap + " stringMap: " + longMap);
        ReportUtils.reportImmediatelyPmm(20013L, tagMap, longMap, null);
    }

    public static void reportSaveFailure(String name, String writeFileFailedExMsg) {
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("module_id", name);
        Map<String, String> longMap = new HashMap<>();
        if (!TextUtils.isEmpty(writeFileFailedExMsg)) {
            longMap.put("save_file_failed", writeFileFailedExMsg);
        }
        Logger.i(TAG, "reportLoadData tagMap: " + tagMap + " stringMap: " + longMap);
        ReportUtils.reportImmediatelyPmm(20013L, tagMap, longMap, null);
    }

    public static void reportLoadFailure(String name, String failedMsg) {
        Map<String, String> tagMap = new HashMap<>();
        tagMap.put("module_id", name);
        Map<String, String> longMap = new HashMap<>();
        if (!TextUtils.isEmpty(failedMsg)) {
            longMap.put("load_local_data_fail_msg", failedMsg);
        }
        Logger.i(TAG, "reportLoadData tagMap: " + tagMap + " stringMap: " + longMap);
        ReportUtils.reportImmediatelyPmm(20013L, tagMap, longMap, null);
    }

    /**
     * Read-report threshold used by enqueueReadReport, fixed when the class is initialized.
     */
    public static final int reportFrequency;

    static {
        int defaultReportFrequency = 200;
        // ReportConfig.reporting marks that ReportConfig.reportFrequency is already loaded, in
        // which case its value is reused. Otherwise the value is read from config key
        // report_frequency, defaulting to 200, and published through ReportConfig.
        AtomicBoolean reporting = ReportConfig.reporting;
        if (reporting.get()) {
            reportFrequency = ReportConfig.reportFrequency;
        } else {
            synchronized (reporting) {
                ReportConfig.reportFrequency = PapmUtils.getConfigInstance().getInt("report_frequency", defaultReportFrequency);
                reporting.set(true);
            }
            reportFrequency = ReportConfig.reportFrequency;
        }
    }
}
