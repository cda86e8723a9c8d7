/*
 * Central crash and ANR helper, kept as a single shared instance, that records SIGQUIT signals,
 * builds custom report data and uploads cached report files. On a SIGQUIT, onReceiveSigQuit hands
 * two background tasks to the thread pool. One writes a snapshot from buildCustomData to a
 * per-process file. The other appends to the persisted ANR history and notifies the registered
 * listeners. Activity callbacks keep persisted page and foreground info current through
 * updatePageInfoTask. uploadCachedCrashAndAnrInfo then scans the crash report directory in three
 * passes (crash, ANR and other error files), deleting stale or rejected files and uploading the
 * rest.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import com.valdanor.pinduoduo.apm.crash.core.CrashPlugin;
import com.valdanor.pinduoduo.apm.crash.data.CrashOrAnrSimpleInfo;
import com.valdanor.pinduoduo.apm.crash.data.ExceptionBean;
import com.valdanor.pinduoduo.anr.AnrSavedFilesUploadCallback;
import com.valdanor.pinduoduo.anr.FileNameComparator;
import com.valdanor.pinduoduo.papm.anr.AnrFileFilter;
import com.valdanor.pinduoduo.anr.AnrUploader;
import com.valdanor.pinduoduo.papm.listener.AnrListener;
import com.valdanor.pinduoduo.papm.callback.CrashHost;
import com.valdanor.pinduoduo.papm.listener.CrashListener;
import com.valdanor.pinduoduo.papm.listener.SigQuitListener;
import com.valdanor.pinduoduo.papm.core.JsonSharedPreferences;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.ActivityLifecycleListener;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.upload.ReportUploader;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.msg.hook.MessageQueueHooker;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Also serves as the logger for its own module: each of the four logger methods forwards to the
 * matching PapmUtils call without extra formatting.
 */
public class CrashPluginHelper implements Loggers.ErrorLogger, Loggers.InfoLogger, Loggers.WarningLogger, Loggers.ErrorThrowableLogger {
    /**
     * Volatile so the unlocked null check in getInstance sees a fully constructed object published
     * by another thread.
     */
    public static volatile CrashPluginHelper instance;

    /**
     * SIGQUIT listeners in insertion order. They are called from a pool thread after each accepted
     * SIGQUIT. They are also queried for business data when buildCustomData runs with any type
     * other than 1.
     */
    public Set<SigQuitListener> listeners = new LinkedHashSet<>();

    /**
     * Given this helper at construction. Its onForeground is posted to the worker pool when an
     * activity resumes more than 30 seconds after the last stop.
     */
    public CrashHost host = new CrashStateListener(this);

    /**
     * Set once a native crash file is handled and never cleared here. After that, onReceiveSigQuit
     * refuses every later signal with -1.
     */
    public boolean crashHappened;
    public int crashCount;

    /**
     * Sources of extra business data for crash reports: passed to native crash handling and read
     * by buildCustomData when type is 1.
     */
    public Set<CrashListener> customDataProviders = new LinkedHashSet<>();

    /**
     * Passed on to AnrUploader whenever an ANR crash file is parsed in handleCrashFile.
     */
    public Set<AnrListener> anrListeners = new LinkedHashSet<>();

    public volatile boolean enabled = false;

    /**
     * Double-checked locking: only the first caller to find the field null inside the lock creates
     * the instance. That caller returns the assigned value directly, and every other caller
     * returns the field.
     */
    public static CrashPluginHelper getInstance() {
        if (instance == null) {
            synchronized (CrashPluginHelper.class) {
                if (instance == null) {
                    return instance = new CrashPluginHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void e(String tag, String message) {
        PapmUtils.logError(tag, message);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        PapmUtils.logErrorWithThrowable(tag, msg, tr);
    }

    @Override
    public void i(String tag, String message) {
        PapmUtils.logInfo(tag, message);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        PapmUtils.logWarnWithThrowable(tag, msg, tr);
    }

    /**
     * Returns -1 to decline the signal if a native crash was already recorded, or if the app is
     * debuggable and a debugger is attached or awaited. Otherwise it schedules two independent
     * pool tasks and returns 0 at once without waiting for them, so their order relative to each
     * other is not fixed.
     */
    public int onReceiveSigQuit() {
        PapmUtils.logInfo("Papm.Crash.Plugin", "onReceiveSigQuit");
        if (crashHappened) {
            PapmUtils.logInfo("Papm.Crash.Plugin", "onReceiveSigQuit crash happened, return.");
            return -1;
        }
        if (DeviceInfoCache.getInstance().isDebuggable() &&
                (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
            PapmUtils.logInfo("Papm.Crash.Plugin", "onReceiveSigQuit isDebugging, return.");
            return -1;
        }

        // Snapshot task: builds custom data with type 2, which includes the main-thread message
        // queue dump. It writes the JSON to "<pid>.extra" in the tombstone directory, so a later
        // run can pair it with this process.
        PapmThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = JsonUtils.toJson(buildCustomData(2));
                if (!TextUtils.isEmpty(json)) {
                    String fileName = android.os.Process.myPid() + ".extra";
                    File file = new File(PapmUtils.getTombstoneDir(), fileName);
                    // Strings under 65536 characters go through the string writer. Longer ones are
                    // converted with the platform default charset and written as raw bytes.
                    if (json.length() < 65536) {
                        PapmUtils.writeStringToFile(json, file);
                    } else {
                        PapmUtils.writeBytesToFile(json.getBytes(), file);
                    }
                    PapmUtils.logInfo("Papm.Crash.Plugin", "saveCustomDataForAnr2File finish.");
                }
            }
        });

        // History task: records this ANR time in CrashInfoHelper.previousAnrs, persists the list,
        // then notifies SIGQUIT listeners.
        PapmThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = currentTime();
                // The history is loaded lazily from storage on first use, before it is locked
                // below.
                if (CrashInfoHelper.previousAnrs == null) {
                    CrashInfoHelper.loadPreviousInfo();
                }
                synchronized (CrashInfoHelper.previousAnrs) {
                    // Trims at most one entry per call. Once the list holds 11 entries, each new
                    // ANR drops the oldest first (11 → 10) and then adds (→ 11), so it stays at
                    // 11.
                    if (CrashInfoHelper.previousAnrs.size() > 10) {
                        CrashInfoHelper.previousAnrs.removeFirst();
                    }
                    CrashInfoHelper.previousAnrs.add(new CrashOrAnrSimpleInfo(currentTime, ""));
                }
                String previousAnrInfo = JsonUtils.toJson(CrashInfoHelper.previousAnrs);

                // Stored under "previousAnrInfo" and committed at once, so the history survives
                // the process being killed for the ANR.
                JsonSharedPreferences.Editor editor =
                        ((JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences()).editor;
                editor.putString("previousAnrInfo", previousAnrInfo);
                editor.commit();
                // Listeners are iterated over a copy, but still while holding the set's lock.
                // Registrations made during a callback therefore wait until every listener has
                // run. Each call has its own try/catch, so one throwing listener does not stop the
                // rest.
                synchronized (CrashPluginHelper.this.listeners) {
                    List<SigQuitListener> listenerCopy = new ArrayList<>(CrashPluginHelper.this.listeners);
                    for (SigQuitListener listener : listenerCopy) {
                        try {
                            listener.onSigQuit();
                        } catch (Throwable t) {
                            PapmUtils.logErrorWithThrowable("Papm.Crash.Plugin", "", t);
                        }
                    }
                }
            }
        });

        return 0;
    }


    /**
     * Dispatches on the file suffix alone: ".native.xcrash" goes to native crash processing and
     * ".anr.xcrash" to ANR parsing. Any other path, or an empty one, is ignored. The crash flag is
     * raised before processing, so a SIGQUIT arriving meanwhile is already refused.
     */
    public void handleCrashFile(String path, String logPath) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.endsWith(".native.xcrash")) {
            crashHappened = true;
            CrashProcessor.handleNativeCrash(path, logPath, customDataProviders, false, true);
        } else if (path.endsWith(".anr.xcrash")) {
            AnrUploader.parseAndUploadAnrInfo(path, false, anrListeners);
        }
    }

    /**
     * Reads the stored crash info for this process suffix, a JSON array. It returns null when
     * nothing is stored, otherwise up to limit entries in reverse array order. Example: five
     * parsed beans and limit 3 give indices 4, 3, 2. A limit of 0 or less gives an empty list, and
     * a limit above the count returns all entries reversed.
     */
    @Nullable
    public List<ExceptionBean> getPreviousAnrInfos(int limit) {
        String json = CrashProcessor.readLastCrashInfo(PapmCore.getInstance().getProcessSuffix());
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<ExceptionBean> parseList = new ArrayList<>(0);
        // If the text is not a JSON array and fromJson yields null, the loop is skipped and the
        // method returns an empty list rather than null.
        JsonArray array = JsonUtils.fromJson(json, JsonArray.class);
        if (array != null && array.size() > 0) {
            int count = array.size();
            for (int i = 0; i < count; i++) {
                JsonElement element = array.get(i);
                ExceptionBean bean = null;
                if (element != null) {
                    try {
                        // An element with a syntax error is kept as a default-constructed bean, so
                        // positions in the result still match the stored entries. Any other
                        // failure drops the element.
                        bean = JsonUtils.gson.fromJson(element, ExceptionBean.class);
                    } catch (JsonSyntaxException e) {
                        JsonUtils.logError(e);
                        try {
                            bean = ExceptionBean.class.newInstance();
                        } catch (InstantiationException | IllegalAccessException e1) {
                            JsonUtils.logError(e1);
                            bean = null;
                        }
                    } catch (Throwable e) {
                        JsonUtils.logError(e);
                        bean = null;
                    }
                }
                if (bean != null) {
                    parseList.add(bean);
                }
            }
        }
        List<ExceptionBean> list = new ArrayList<>();
        int size = parseList.size();
        for (int i = size - 1; i >= Math.max(0, size - limit); i--) {
            list.add(parseList.get(i));
        }

        return list;
    }

    /**
     * Refreshes the pid and foreground flag in the shared page map and persists the whole map
     * under "lastPageInfo_583". Locks are taken in a fixed order, foregroundMap then pageInfoLock,
     * so the saved JSON matches the map as just updated. Any failure is only logged.
     */
    public Runnable updatePageInfoTask = new Runnable() {
        @Override
        public void run() {
            CrashInfoHelper.initPageInfo();
            try {
                PapmUtils.logInfo("Papm.Crash.PluginHelper", "updatePageInfo start.");
                synchronized (CrashInfoHelper.foregroundMap) {
                    CrashInfoHelper.foregroundMap.put("pid", String.valueOf(android.os.Process.myPid()));
                    CrashInfoHelper.foregroundMap.put("foreground", PapmCore.getInstance().isInForeground() ? "1" : "0");

                    synchronized (CrashInfoHelper.pageInfoLock) {
                        JsonSharedPreferences.Editor editor =
                                ((JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences()).editor;
                        editor.putString("lastPageInfo_583", JsonUtils.toJson(CrashInfoHelper.foregroundMap));
                        editor.commit();
                    }
                }
                PapmUtils.logInfo("Papm.Crash.PluginHelper", "updatePageInfo end.");
            } catch (Throwable e) {
                PapmUtils.logInfoWithThrowable("Papm.Crash.PluginHelper", "updatePageInfo fail", e);
            }
        }
    };

    /**
     * Starts at Long.MAX_VALUE so that, before any activity has stopped, the resume interval is
     * hugely negative and the foreground callback cannot fire.
     */
    public long lastStopTime = Long.MAX_VALUE;

    public ActivityLifecycleListener activityCallbacks = new ActivityLifecycleListener() {
        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Whole seconds since the last stop, with the division truncating. Example: stopped at
            // 1,000,000 ms and resumed at 1,031,500 ms gives 31, which fires onForeground. A
            // resume at 1,030,999 ms gives 30, which does not.
            long secondTimeInterval = (currentTime() - lastStopTime) / 1000;
            ThreadHandler handler = PapmThreadPool.getInstance().getWorkerPool();
            if (secondTimeInterval > 30) {
                handler.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        host.onForeground("1", true);
                    }
                });
            }
            // Removing before posting at the front leaves at most one pending copy, and it runs
            // ahead of other queued worker tasks, so the saved page info reflects the latest
            // resume or stop.
            handler.handler.removeCallbacks(updatePageInfoTask);
            handler.postAtFront(updatePageInfoTask);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Wall-clock time of the most recent stop, read by the next onActivityResumed to
            // measure time spent in the background.
            lastStopTime = currentTime();
            ThreadHandler handler = PapmThreadPool.getInstance().getWorkerPool();
            handler.handler.removeCallbacks(updatePageInfoTask);
            handler.postAtFront(updatePageInfoTask);
        }
    };

    /**
     * Wall-clock milliseconds, used both for the background interval and for file ages. A change
     * to the device clock therefore shifts both.
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Read from PapmCore's config when this helper is constructed, so that config must already be
     * set before the first getInstance call.
     */
    public DeviceInfoProvider pluginCallback = PapmCore.getInstance().config;

    /**
     * Builds the string map attached to reports. "basicData", "extraData" and "businessData" each
     * hold a JSON-encoded map, next to "liveTime", the thread list and, for types other than 1,
     * "msgInQueue". Type 1 takes business data from customDataProviders. Other types dump the main
     * looper's pending messages and ask the SIGQUIT listeners. Time spent on each part is logged.
     */
    @NonNull
    public final Map<String, String> buildCustomData(int type) {
        long startTime = SystemClock.elapsedRealtime();
        Map<String, String> result = new HashMap<>();
        Map<String, String> basicData = new HashMap<>();
        Application context = PapmCore.getInstance().application;

        Map<String, String> businessData = new HashMap<>();
        // Page info is merged over the report params, so a key present in both takes the page-info
        // value.
        Map<String, String> extraData = PapmCore.getInstance().config.buildReportParams();
        Map<String, String> pageInfo = CrashInfoHelper.getPageInfo();
        if (pageInfo != null && !pageInfo.isEmpty()) {
            extraData.putAll(pageInfo);
        }

        if (type == 1) {
            Map<String, String> data = CrashProcessor.collectExtraInfo(customDataProviders);
            if (data != null && !data.isEmpty()) {
                businessData.putAll(data);
            }
        } else {
            MessageQueueHooker hooker = MessageQueueHooker.instance;
            StringBuilder builder = new StringBuilder();
            Message message;
            try {
                // Reads the main looper's queue and its head message through the hooker's
                // reflective fields. On an access failure, traversal still runs with a null head.
                MessageQueue queue = (MessageQueue) hooker.queueField.get(Looper.getMainLooper());
                message = (Message) hooker.messagesField.get(queue);
                PapmUtils.logInfo("Papm.MsgQueueHooker", "hookMainThreadMsgQueue success");
            } catch (IllegalAccessException e) {
                PapmUtils.logInfoWithThrowable("Papm.MsgQueueHooker", "hookMainThreadMsgQueue error.", e);
                message = null;
            }
            hooker.traverseMessages(message, builder, 0);
            result.put("msgInQueue", builder.toString());

            String config = "";
            if (!TextUtils.isEmpty(config)) {
                result.put("msgLogData", config);
            }
            String str = "";
            if (!TextUtils.isEmpty(str)) {
                result.put("frozenLogData", str);
            }
            String dumpLastLaunchTime = "";
            if (!TextUtils.isEmpty(dumpLastLaunchTime)) {
                result.put("launchTimeCost", dumpLastLaunchTime);
            }

            Map<String, String> data = CrashProcessor.collectExtraInfo(listeners);
            if (data != null && !data.isEmpty()) {
                businessData.putAll(data);
            }
        }

        String businessDataStr = JsonUtils.toJson(businessData);

        basicData.put("uid", PapmCore.getInstance().config.getDuoId());
        // Normalized so that any value other than "1", including a missing key, is reported as
        // "0".
        basicData.put("foreground", "1".equals(extraData.get("foreground")) ? "1" : "0");
        String memoryInfoText = PapmUtils.getMemoryInfoText(context).trim();
        basicData.put("memoryInfo", memoryInfoText);
        basicData.put("dataStorageSize", String.valueOf(DeviceInfoUtils.getDataStorageSize(context)));
        basicData.put("pageLog", "");

        result.put("basicData", JsonUtils.toJson(basicData));
        PapmUtils.logInfo("Papm.Crash.Plugin", "customData basicData time cost: " + (SystemClock.elapsedRealtime() - startTime));
        startTime = SystemClock.elapsedRealtime();

        result.put("extraData", JsonUtils.toJson(extraData));
        PapmUtils.logInfo("Papm.Crash.Plugin", "customData extraData time cost: " + (SystemClock.elapsedRealtime() - startTime));
        startTime = SystemClock.elapsedRealtime();

        result.put("businessData", businessDataStr);
        long currentTimeMillis = SystemClock.elapsedRealtime();
        long launchTime = PapmCore.getInstance().launchTime;
        // Milliseconds of process life. On API 24+ it is measured from the process start the
        // system reports, otherwise from PapmCore.launchTime. Example: elapsed 120000 with start
        // 20000 gives "100000".
        result.put("liveTime", String.valueOf(currentTimeMillis - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? android.os.Process.getStartElapsedRealtime() : launchTime)));
        PapmUtils.logInfo("Papm.Crash.Plugin", "customData businessData time cost: " + (SystemClock.elapsedRealtime() - startTime));

        result.put("allThreadNameAndPriority", CommonUtil.getThreadInfo().toString());

        return result;
    }

    /**
     * Runs three upload passes in the main process only. The crash pass is skipped when called at
     * launch while the report process is alive. The ANR and error-file passes always run. Each
     * pass deletes files older than 14 days, unreadable files and files that canUpload rejects.
     * Each pass stops once six files have been handed to the uploader.
     */
    public static void uploadCachedCrashAndAnrInfo(CrashPluginHelper crashPluginHelper, boolean isLaunch) {
        PapmUtils.logInfo("Papm.Crash.Plugin", "uploadCachedCrashAndAnrInfo, isLaunch: " + isLaunch);
        String hourOfOneDay = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        int minutes = 0;
        try {
            // If parsing fails, minutes stays 0. During hour "00" that is at or below any random
            // draw, so the method then always returns early.
            minutes = PapmUtils.parseIntSafe(new SimpleDateFormat("mm", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
        } catch (Exception e) {
        }
        PapmUtils.logInfo("Papm.Crash.PluginHelper", "isFirstHalfHourOfOneDay hour is: " + hourOfOneDay + " ,minutes: " + minutes);

        // Skip uploading during a random part of the first hour after midnight
        int tenOfTime = new Random().nextInt(60);
        // Example: at 00:12 a draw of 40 skips this run, while a draw of 5 lets it proceed.
        // Outside hour "00" the draw has no effect.
        if ("00".equals(hourOfOneDay) && minutes <= tenOfTime) {
            PapmUtils.logInfo("Papm.Crash.Plugin", "uploadCachedCrashAndAnrInfo, isFirstTenMinutesOfOneDay return.");
            return;
        }

        boolean reportProcessIsAlive = false;
        // Looks for a running process whose name matches the ":report" name, ignoring case. A
        // missing service, an empty list or a failed query all leave the flag false.
        ActivityManager am = (ActivityManager) SensitiveApi.getSystemService(PapmCore.getInstance().application,
                Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> procList = null;
            try {
                procList = SensitiveApi.getRunningAppProcesses(am);
            } catch (Throwable e) {
                PapmUtils.logErrorWithThrowable("Papm.Crash.PluginHelper", "", e);
            }
            if (procList != null && !procList.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo proc : procList) {
                    if (proc != null) {
                        if ("com.valdanor.pinduoduo:report".equalsIgnoreCase(proc.processName)) {
                            reportProcessIsAlive = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!isLaunch || !reportProcessIsAlive) {
            if (CommonUtil.isMainProcess(PapmCore.getInstance().application)) {
                File[] crashFiles = PapmUtils.getCrashReportDir().listFiles(new CrashFileFilter());
                if (crashFiles != null && crashFiles.length != 0) {
                    // Sorted by CrashFileComparator before the loop, so the six-upload cap applies
                    // in that order.
                    Arrays.sort(crashFiles, new CrashFileComparator());
                    int uploadCount = 0;
                    for (File file : crashFiles) {
                        if (file == null) {
                            continue;
                        }
                        String name = file.getName();
                        // The crash time is the text between the first '_' and the first '.' of
                        // the file name. Example: "a_5000.b" gives 5000.
                        long crashTime = PapmUtils.parseLongSafe(name.substring(name.indexOf("_") + 1, name.indexOf(".")));
                        // files older than 14 days are dropped
                        if (currentTime() - crashTime > 1209600000L) {
                            PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedCrashFiles too old file, return. crashTime: "
                                    + crashTime + " currentTime: " + currentTime());
                            SensitiveApi.deleteFile(file);
                            continue;
                        }
                        // Checked only after the age check, so stale files past the cap are still
                        // deleted on later runs. The count grows only on a handed-off upload:
                        // after six uploads it reaches 6 and the loop ends.
                        if (uploadCount > 5) {
                            PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedCrashFiles upload > 20 one time, return.");
                            break;
                        }
                        JSONObject crashJson = CrashProcessor.readCrashFile(file);
                        if (crashJson == null) {
                            SensitiveApi.deleteFile(file);
                            continue;
                        }
                        try {
                            // If any level of the chain is missing, the call throws. The catch
                            // below logs it and the file is left in place for a later run.
                            String stackMd5 = crashJson.optJSONObject("content").optJSONObject("appBase")
                                    .optJSONObject("otherData").optString("crashStackMd5");
                            // Type 1 marks a crash for PapmUtils.canUpload. A rejected file is
                            // deleted rather than retried.
                            if (!PapmUtils.canUpload(1, crashTime, stackMd5)) {
                                PapmUtils.logInfo("Papm.Crash.Processor",
                                        "checkCachedCrashFiles can not upload frequent, return. crashTime: "
                                        + crashTime + " currentTime: " + currentTime());
                                SensitiveApi.deleteFile(file);
                                continue;
                            }
                            PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedCrashFiles upload file: " + file.getName());
                            // The file, time, stack hash and JSON go to the callback, which takes
                            // over what happens to the file once the upload finishes.
                            ReportUploader.uploadQuickReport(crashJson, new JavaCrashUploadCallback(file, crashTime, stackMd5, crashJson), true);
                            uploadCount++;
                        } catch (Throwable e) {
                            PapmUtils.logWarn("Papm.Crash.Processor", "checkCachedCrashFiles : " + Log.getStackTraceString(e));
                        }
                    }
                } else {
                    PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedCrashFiles crashFiles is empty, return.");
                }
            } else {
                PapmUtils.logInfo("Papm.Crash.Processor", "checkCachedCrashFiles not main process, return.");
            }
        }

        if (CommonUtil.isMainProcess(PapmCore.getInstance().application)) {
            // ANR pass. A null listing is only logged, while an empty array simply runs the loop
            // zero times.
            File[] anrFiles = PapmUtils.getCrashReportDir().listFiles(new AnrFileFilter());
            if (anrFiles == null) {
                PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrFiles files is null, return.");
            } else {
                Arrays.sort(anrFiles, new FileNameComparator());
                int uploadCount = 0;
                for (File file : anrFiles) {
                    if (file == null) {
                        continue;
                    }
                    String name = file.getName();
                    // The ANR time is everything before the first '.' of the file name. Example:
                    // "5000.x" gives 5000.
                    long anrTime = PapmUtils.parseLongSafe(name.substring(0, name.indexOf(".")));
                    if (currentTime() - anrTime > 1209600000L) {
                        PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrFiles too old file. anrTime: "
                                + anrTime + " currentTime: " + currentTime());
                        SensitiveApi.deleteFile(file);
                        continue;
                    }
                    if (uploadCount > 5) {
                        PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrFiles upload > 20 one time, return.");
                        break;
                    }
                    JSONObject anrJson = null;
                    try {
                        byte[] bytes = PapmUtils.readFileBytes(file);
                        if (bytes != null) {
                            // Stamps the current time, in seconds, as
                            // content.catonInfoBase.reportTime before the upload. If a nested
                            // object is missing, the exception comes after anrJson was assigned,
                            // so the file still goes ahead without the stamp.
                            anrJson = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
                            JSONObject content = anrJson.getJSONObject("content");
                            JSONObject catonInfoBase = content.getJSONObject("catonInfoBase");
                            catonInfoBase.put("reportTime", currentTime() / 1000L);
                            content.put("catonInfoBase", catonInfoBase);
                            anrJson.put("content", content);
                        }
                    } catch (Throwable e) {
                        PapmUtils.logInfoWithThrowable("Papm.Anr.Uploader", "", e);
                    }
                    // A null JSON, from unreadable bytes or a failed parse, gets the file deleted.
                    if (anrJson == null) {
                        SensitiveApi.deleteFile(file);
                        continue;
                    }
                    try {
                        String stackMd5 = anrJson.optJSONObject("content").optJSONObject("appBase")
                                .optJSONObject("otherData").optString("mainThreadStackMd5");
                        // Type 2 marks an ANR for canUpload, checked against the main thread stack
                        // hash.
                        if (!PapmUtils.canUpload(2, anrTime, stackMd5)) {
                            PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrFiles can not upload frequent. anrTime: "
                                    + anrTime + " currentTime: " + currentTime());
                            SensitiveApi.deleteFile(file);
                        } else {
                            PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrFiles upload file: " + file.getName());
                            ReportUploader.uploadQuickReport(anrJson, new AnrSavedFilesUploadCallback(file, anrTime, stackMd5, anrJson), true);
                            uploadCount++;
                        }
                    } catch (Throwable e) {
                        PapmUtils.logError("Papm.Anr.Uploader", "checkCachedAnrFiles : " + Log.getStackTraceString(e));
                    }
                }
            }
        } else {
            PapmUtils.logInfo("Papm.Anr.Uploader", "checkCachedAnrFiles not main process, return.");
        }

        if (CommonUtil.isMainProcess(PapmCore.getInstance().application)) {
            // Error-file pass. The files are not sorted, so the six-upload cap applies in the
            // order listFiles returns.
            File[] errorFiles = PapmUtils.getCrashReportDir().listFiles(new WrongFileFilter());
            if (errorFiles != null && errorFiles.length != 0) {
                int uploadCount = 0;
                for (File file : errorFiles) {
                    if (file == null) {
                        continue;
                    }
                    String name = file.getName();
                    long wrongTime = PapmUtils.parseLongSafe(name.substring(0, name.indexOf(".")));
                    if (currentTime() - wrongTime > 1209600000L) {
                        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "checkCachedWrongFiles too old file, return. wrongTime: "
                                + wrongTime + " currentTime: " + currentTime());
                        SensitiveApi.deleteFile(file);
                        continue;
                    }
                    if (uploadCount > 5) {
                        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "checkCachedWrongFiles upload > 20 one time, return.");
                        break;
                    }
                    JSONObject wrongJson = CrashProcessor.readCrashFile(file);
                    if (wrongJson == null) {
                        SensitiveApi.deleteFile(file);
                        continue;
                    }
                    try {
                        // Each level is null-checked, so a missing object yields a null hash and
                        // the file is deleted below instead of throwing.
                        JSONObject content = wrongJson.optJSONObject("content");
                        JSONObject appBase = content != null ? content.optJSONObject("appBase") : null;
                        JSONObject otherData = appBase != null ? appBase.optJSONObject("otherData") : null;
                        String stackMd5 = otherData != null ? otherData.optString("stackMd5") : null;
                        // a file without stack md5 is deleted and the scan goes on
                        if (TextUtils.isEmpty(stackMd5)) {
                            SensitiveApi.deleteFile(file);
                            continue;
                        }
                        // Type 3 marks these error files for canUpload.
                        if (!PapmUtils.canUpload(3, wrongTime, stackMd5)) {
                            PapmUtils.logInfo("Papm.Crash.WrongProcessor",
                                    "checkCachedCrashFiles can not upload frequent, return. crashTime: "
                                    + wrongTime + " currentTime: " + currentTime());
                            SensitiveApi.deleteFile(file);
                            continue;
                        }
                        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "checkCachedWrongFiles upload file: " + file.getName());
                        // The content object is passed along as well, so the callback can work
                        // with it without parsing the JSON again.
                        ReportUploader.uploadQuickReport(wrongJson, new SavedFilesUploadCallback(file, wrongTime, stackMd5, content, wrongJson), true);
                        uploadCount++;
                    } catch (Throwable e) {
                        PapmUtils.logWarn("Papm.Crash.WrongProcessor", "checkCachedWrongFiles : " + Log.getStackTraceString(e));
                    }
                }
            } else {
                PapmUtils.logInfo("Papm.Crash.WrongProcessor", "checkCachedWrongFiles errorFiles is empty, return.");
            }
        } else {
            PapmUtils.logInfo("Papm.Crash.WrongProcessor", "checkCachedWrongFiles not main process, return.");
        }
        PapmUtils.logInfo("Papm.Crash.Plugin", "uploadCachedCrashAndAnrInfo report process alive: " + reportProcessIsAlive);
    }

    /**
     * Main process only. Each call registers a new NetworkReceiver for connectivity-change
     * broadcasts. On API 33 and above the receiver is registered as not exported, as that platform
     * level requires a flag for runtime receivers.
     */
    public static void registerNetworkChangeReceiver(CrashPluginHelper crashPluginHelper) {
        if (!PapmCore.getInstance().isMainProcess()) {
            return;
        }
        PapmUtils.logInfo("Papm.Crash.Plugin", "registerNetworkChangeBroadcastReceiver.");
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        Context context = PapmCore.getInstance().application;
        CrashPlugin.NetworkReceiver networkReceiver = new CrashPlugin.NetworkReceiver(crashPluginHelper, context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(networkReceiver, filter);
        } else {
            context.registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

}
