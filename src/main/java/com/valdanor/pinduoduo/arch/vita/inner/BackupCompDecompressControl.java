/*
 * Keeps at most one BackupCompDecompressTask per component key in a static map, so concurrent
 * requests for the same backup component share one task and its lock. A task that has not
 * succeeded is reused, and one that has succeeded is replaced by a fresh task. The three map
 * methods are synchronized on the class. Cost and failure reports are sent through the Vita
 * reporter.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 备份组件解压任务管理类
 */
public class BackupCompDecompressControl {
    private static final Map<String, BackupCompDecompressTask> mDecompressMap = new ConcurrentHashMap<>();

    /**
     * Returns null for an empty key. Example: if the task for "a" has not succeeded, the same
     * object comes back; if it has succeeded, a new task with isSuccess false replaces it.
     */
    public static synchronized BackupCompDecompressTask addTask(String compKey) {
        if (TextUtils.isEmpty(compKey)) {
            return null;
        }
        BackupCompDecompressTask backupDecompressTask = null;
        if (mDecompressMap.containsKey(compKey)) {
            backupDecompressTask = mDecompressMap.get(compKey);
            if (backupDecompressTask != null && !backupDecompressTask.getCurrentStatus()) {
                return backupDecompressTask;
            }
        }
        backupDecompressTask = new BackupCompDecompressTask();
        mDecompressMap.put(compKey, backupDecompressTask);
        return backupDecompressTask;
    }

    /**
     * False for an empty key, an unknown key, or a task that has not yet succeeded.
     */
    public static synchronized boolean getCurrentStatus(String compKey) {
        if (TextUtils.isEmpty(compKey)) {
            return false;
        }

        if (!mDecompressMap.containsKey(compKey)) {
            return false;
        }
        BackupCompDecompressTask backupDecompressTask = mDecompressMap.get(compKey);
        if (backupDecompressTask == null) {
            return false;
        }

        return backupDecompressTask.getCurrentStatus();
    }

    public static synchronized boolean removeTask(String compKey) {
        if (TextUtils.isEmpty(compKey)) {
            return false;
        }

        // Returns true for any non-empty key, whether or not a task was stored for it.
        mDecompressMap.remove(compKey);
        return true;
    }

    public static void reportCostTime(String key, long costTime, int backupType) {
        VitaManager.IVitaReporter vitaReporter = VitaContext.getVitaReporter();
        Map<String, String> platformMap = new HashMap<>();
        platformMap.put("componentName", CompIdUtils.getCompId(key));
        platformMap.put("costTime", costTime + "");
        platformMap.put("backupType", backupType + "");
        // Cost and error reports share this event name; they differ in carrying costTime or
        // decompressFailed.
        vitaReporter.onReport("backup_component_decompress", null, platformMap, null, null);
    }

    public static void reportDecompressError(String key, String message, int backupType) {
        VitaManager.IVitaReporter vitaReporter = VitaContext.getVitaReporter();
        Map<String, String> platformMap = new HashMap<>();
        platformMap.put("componentName", CompIdUtils.getCompId(key));
        platformMap.put("backupType", backupType + "");
        // The message is null when the throwable has none; HashMap stores the null.
        platformMap.put("decompressFailed", message);
        vitaReporter.onReport("backup_component_decompress", null, platformMap, null, null);
    }
}
