/*
 * Holds the process-wide state of the monitoring core behind a lazily created singleton: the
 * application, package and process details, activity counters, a library-to-UUID map and the last
 * process start time. The static loaders fill processNames and processStartTime, the latter
 * through per-process JsonSharedPreferences. soUuidSaver merges soUuids into a file in the data
 * directory, and lifecycleCallbacks keeps the activity counters, remembers the resumed activity
 * and forwards every event to the registered listeners.
 */
package com.valdanor.pinduoduo.papm.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.crash.callback.ActivityLifecycleListener;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PapmCore {
    public Application application;
    public String packageName;
    public String processSuffix;
    public DeviceInfoProvider config;
    public boolean resumed;
    public long launchTime;
    public Set<String> processNames;
    public String dataDir;
    /**
     * Library name to UUID; an empty value marks a library whose entry soUuidSaver removes from
     * the saved file.
     */
    public ConcurrentHashMap<String, String> soUuids = new ConcurrentHashMap<>();
    // -1 until the last start time has been read from the preferences
    public long processStartTime = -1;

    /**
     * Activities started but not yet stopped, kept by lifecycleCallbacks.
     */
    public int startedCount = 0;
    /**
     * Increased by lifecycleCallbacks on each activity creation.
     */
    public int createdCount = 0;

    /**
     * volatile so that the unlocked first check in getInstance sees a fully built object.
     */
    public static volatile PapmCore instance;

    /**
     * Double-checked locking: the fast path reads without a lock, and the second check inside the
     * lock keeps two threads from each creating an instance.
     */
    public static PapmCore getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (PapmCore.class) {
            if (instance != null) {
                return instance;
            }
            instance = new PapmCore();
            return instance;
        }
    }

    /**
     * Each forwarding method in lifecycleCallbacks iterates this set while holding its lock.
     */
    public HashSet<ActivityLifecycleListener> lifecycleListeners = new HashSet<>();

    public boolean isMainProcess() {
        // Throws NullPointerException if packageName has not been set.
        return packageName.equals(application.getPackageName());
    }

    /**
     * True while any activity is started. Before any activity has been created it also reports
     * true, after requiring config to be set. Otherwise it is true only if exactly one activity
     * has been created: started 0 and created 1 gives true, started 0 and created 2 gives false.
     */
    public boolean isInForeground() {
        if (startedCount > 0) {
            return true;
        }
        if (createdCount == 0) {
            Objects.requireNonNull(config);
            return true;
        }
        return createdCount == 1;
    }

    /**
     * Keeps the last page of the previous run while one of its crash reports still waits for
     * upload, so that the report can still be told which page it happened on.
     */
    public boolean shouldKeepLastPageInfo() {
        // listFiles returns null when the directory is missing or cannot be read, which counts as
        // nothing waiting.
        File[] waiting = PapmUtils.getCrashReportDir().listFiles();
        return waiting != null && waiting.length > 0;
    }

    public String getPackageNameOrEmpty() {
        return packageName == null ? "" : packageName;
    }

    @NonNull
    public SharedPreferences getSharedPreferences() {
        // One preferences file per process, keyed by the current process name.
        return JsonSharedPreferences.getInstance(CommonUtil.getProcessName());
    }

    /**
     * Cached after the first call. The text after the last colon names the process, for example
     * "com.example.app:push" gives "push"; no colon, or an empty name, gives "main".
     */
    public String getProcessSuffix() {
        if (!TextUtils.isEmpty(processSuffix)) {
            return processSuffix;
        }
        String packageName = getPackageNameOrEmpty();
        if (TextUtils.isEmpty(packageName)) {
            processSuffix = "main";
            return "main";
        }
        if (packageName.contains(":")) {
            processSuffix = packageName.substring(packageName.lastIndexOf(":") + 1);
            return processSuffix;
        }
        processSuffix = "main";
        return "main";
    }

    /**
     * Returns an empty set, not null, when the activity service or its process list is
     * unavailable.
     */
    public static Set loadRunningProcessNames(PapmCore data) {
        HashSet<String> processNames = new HashSet<>();
        ActivityManager am = (ActivityManager) SensitiveApi.getSystemService(data.application, Context.ACTIVITY_SERVICE);
        if (am == null) {
            return processNames;
        }
        List procList = SensitiveApi.getRunningAppProcesses(am);
        if (procList == null || procList.isEmpty()) {
            return processNames;
        }
        for (int index = 0; index < procList.size(); index++) {
            ActivityManager.RunningAppProcessInfo runningProcessInfo = (ActivityManager.RunningAppProcessInfo) procList.get(index);
            processNames.add(runningProcessInfo.processName);
        }
        return processNames;
    }

    /**
     * Reads the start time saved by the previous run into processStartTime, 0 if none was saved,
     * then stores this run's time for the next run. The double check means only the first caller
     * reads and writes. The write goes through apply, so the file is written on the worker pool.
     */
    public static void loadProcessStartTime(PapmCore data) {
        if (data.processStartTime != -1) return;
        synchronized (data) {
            if (data.processStartTime != -1) return;
            SharedPreferences sp = getInstance().getSharedPreferences();
            data.processStartTime = sp.getLong("process_last_start_time", 0);
        }

        // Runs after the lock is released; the new value is visible to getters at once, because
        // the editor shares the preferences' JSON object.
        JsonSharedPreferences.JsonEditor editor = (JsonSharedPreferences.JsonEditor) getInstance().getSharedPreferences().edit();
        editor.putLong("process_last_start_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Merges soUuids into the so_uuid_map file: an empty value deletes the saved entry, and any
     * other value adds or replaces it. For example, saved {a:1, b:2} and soUuids {a:"", b:"3",
     * c:"4"} give {b:3, c:4}. Nothing is written when no entry changes, and the file is deleted
     * when the merged map is empty.
     */
    public Runnable soUuidSaver = new Runnable() {
        @Override
        public void run() {
            String filePath = dataDir + File.separator + "so_uuid_map";
            File fileMap = new File(filePath);
            Map<String, String> existMap = new HashMap<>();
            if (fileMap.exists()) {
                String jsonText = PapmUtils.readFileText(filePath);
                if (!TextUtils.isEmpty(jsonText)) {
                    Map<String, String> idMap = JsonUtils.fromJsonType(jsonText, TypeToken.get(Map.class));
                    if (idMap != null) {
                        existMap.putAll(idMap);
                    }
                }
            }
            boolean needUpdate = false;
            for (String name : soUuids.keySet()) {
                String value = soUuids.get(name);
                if (TextUtils.isEmpty(value)) {
                    if (existMap.containsKey(name)) {
                        needUpdate = true;
                        existMap.remove(name);
                    }
                } else if (!value.equals(existMap.get(name))) {
                    needUpdate = true;
                    existMap.put(name, value);
                }
            }
            if (!needUpdate) {
                return;
            }
            if (existMap.isEmpty()) {
                if (fileMap.exists()) {
                    SensitiveApi.delete(fileMap);
                }
                PapmUtils.logInfo("Papm", "updateSoUuid map is empty, return.");
                return;
            }
            String mapJson = JsonUtils.toJson(existMap);
            if (TextUtils.isEmpty(mapJson)) {
                PapmUtils.logInfo("Papm", "updateSoUuid content is empty, return.");
                return;
            }
            String processName = CommonUtil.getProcessName();
            // The temporary name includes the process name and the elapsed clock, so processes
            // writing at the same time use different files; the finished file then replaces the
            // map by a delete and a rename.
            File tmpFile = new File(filePath + "_" + processName + "_" + SystemClock.elapsedRealtime());
            PapmUtils.writeStringToFile(mapJson, tmpFile);
            PapmUtils.logInfo("Papm", "updateSoUuid tmp file path: " + tmpFile.getPath());
            if (fileMap.exists()) {
                SensitiveApi.delete(fileMap);
            }
            tmpFile.renameTo(fileMap);
        }
    };

    public ActivityLifecycleListener lifecycleCallbacks = new ActivityLifecycleListener() {

        // Held weakly, so remembering the last resumed activity does not keep it alive after it is
        // destroyed.
        WeakReference<Activity> runningActivityRef;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The counter changes before the listeners run, so a listener that calls
            // isInForeground already sees the new value.
            createdCount++;
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivityDestroyed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivityPaused(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Set on the first resume; these callbacks never set it back to false.
            resumed = true;
            runningActivityRef = new WeakReference<>(activity);
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivityResumed(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivityStarted(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Paired with the increment in onActivityStarted; 0 means no activity is currently
            // started.
            startedCount--;
            synchronized (lifecycleListeners) {
                for (ActivityLifecycleListener listener : lifecycleListeners) {
                    listener.onActivityStopped(activity);
                }
            }
        }
    };
}
