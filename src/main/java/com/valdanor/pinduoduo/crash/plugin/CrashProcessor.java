/*
 * Turns Java throwables and native tombstone data into an ExceptionBean crash record, then builds
 * the upload JSON from it, stores it on disk, records crash history and hands it to a report
 * service. Java crashes go through createExceptionBean, which calls stackTraceToString and
 * buildStackArray. Native crashes go through handleNativeCrash, which parses with TombstoneParser
 * and builds stacks with buildNativeStackArray and parseJavaStackSection. It then calls
 * buildUploadJson, saveCrashInfoToFile, recordLatestCrashInfo, optionally startReportService, and
 * notifyCrashListeners, in that order. Shared state lives in PapmCore, DeviceInfoCache and
 * CrashInfoHelper's static fields. Caller-owned provider and listener sets are locked while they
 * are copied.
 */
package com.valdanor.pinduoduo.crash.plugin;

import static app.obtedor.util.PapmUtils.logErrorWithThrowable;
import static app.obtedor.util.PapmUtils.logInfo;
import static app.obtedor.util.PapmUtils.logInfoWithThrowable;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pinduoduo.apm.common.protocol.AndroidJavaCrashInfo;
import com.valdanor.pinduoduo.apm.common.protocol.AppBase;
import com.valdanor.pinduoduo.apm.common.protocol.CrashInfoBase;
import com.valdanor.pinduoduo.apm.common.protocol.DeviceBase;
import com.valdanor.pinduoduo.apm.common.protocol.StackBase;
import com.valdanor.pinduoduo.apm.crash.data.CrashOrAnrSimpleInfo;
import com.valdanor.pinduoduo.apm.crash.data.ExceptionBean;
import com.valdanor.pinduoduo.apm.crash.service.CrashReportIntentService;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.papm.core.JsonSharedPreferences;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.ExceptionExtraProvider;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.process.info.ProcessInfo;
import com.valdanor.pinduoduo.papm.listener.CrashListener;
import app.obtedor.util.PapmUtils;
import app.util.StringHelper;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xcrash.TombstoneParser;

/**
 * 处理Crash数据的公用方法
 */
public class CrashProcessor {
    private static final String TAG = "Papm.Crash.Processor";

    /**
     * Parses a tombstone thread header. For example, "pid: 123, tid: 456, name: RenderThread >>>
     * com.app <<<" gives group 2 "456" (thread id) and group 3 "RenderThread" (thread name), which
     * are the only groups parseJavaStackSection reads.
     */
    public static Pattern pidLinePattern = Pattern.compile("^pid:\\s(.*),\\stid:\\s(.*),\\sname:\\s(.*)\\s+>>>\\s(.*)\\s<<<$");
    /**
     * Parses a native frame. For example, "#00 pc 0001a2b4  /system/lib64/libc.so (abort+164)"
     * gives group 1 "0001a2b4" (the pc, in hex), group 3 "/system/lib64/" and group 4 "libc.so".
     * The library file name is the key used to look up its UUID.
     */
    public static Pattern frameLinePattern = Pattern.compile("#\\d+\\s+pc\\s+([0-9a-zA-Z]+)\\s+((|.*/)([^/]+\\.so).*)");
    /**
     * Evaluated once, when the class is initialised; recordLatestCrashInfo calls
     * PapmUtils.getTombstoneDir() again instead of reading this field.
     */
    public static String tombstoneDir = PapmUtils.getTombstoneDir();

    /**
     * Maps the bean's fields into app, device and crash-info sections plus its thread arrays, and
     * wraps them as {"type", "content"}. Returns null if any JSONException occurs, because json is
     * only assigned after every section has been built.
     */
    public static @Nullable
    JSONObject buildUploadJson(@NonNull String crashType, @NonNull ExceptionBean exceptionBean) {
        // Only the "native" and "ano_thread" types count as native; they select "NATIVE_CRASH",
        // and every other type selects "JAVA_CRASH".
        boolean isNative = "native".equals(crashType) || "ano_thread".equals(crashType);
        Application application = PapmCore.getInstance().application;
        String processName = exceptionBean.getCrashProcessName();

        JSONObject json = null;
        try {
            Map<String, String> extraInfo = exceptionBean.getExtraInfo();
            JSONObject otherData = new JSONObject();
            // A null extra-info map leaves otherData as an empty object rather than omitting it.
            if (extraInfo != null) {
                for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                    otherData.put(entry.getKey(), entry.getValue());
                }
            }
            JSONObject appBase = AppBase.buildAppBase(
                    application.getPackageName(),
                    "ANDROID",
                    exceptionBean.getAppVersion(),
                    exceptionBean.getDetailVersionCode(),
                    exceptionBean.getChannel(),
                    exceptionBean.getInternalNo(),
                    exceptionBean.getSubType(),
                    exceptionBean.getUserId(),
                    "91",
                    !exceptionBean.isAppStartByUser(),
                    exceptionBean.getUserActionSign(),
                    otherData);

            JSONObject deviceBase = DeviceBase.buildDeviceBase(
                    DeviceInfoCache.getInstance().getDeviceModel(),
                    DeviceInfoCache.getInstance().getDeviceId(),
                    CommonUtil.getBrand(), Build.MODEL,
                    Build.DISPLAY,
                    Build.CPU_ABI,
                    Build.VERSION.RELEASE,
                    DeviceInfoCache.getInstance().isRooted(),
                    application.getResources().getConfiguration().locale.getCountry(),
                    exceptionBean.getSdCardFreeSize());

            // Crash time and report time are converted from milliseconds to whole seconds, so
            // 12345 ms becomes 12. The thread key is joined as "process###thread".
            JSONObject crashInfoBase = CrashInfoBase.buildCrashInfoBase(
                    processName,
                    exceptionBean.getCrashTime() / 1000,
                    CrashPluginHelper.currentTime() / 1000,
                    exceptionBean.getAvailMemory(),
                    exceptionBean.getTotalMemory(),
                    exceptionBean.getAvailableInternalStorageSize(),
                    exceptionBean.isAppForeground(),
                    exceptionBean.getLogcat(),
                    exceptionBean.getLiveTime() + "",
                    processName + "###" + exceptionBean.getCrashThreadName(),
                    exceptionBean.getProcessMemoryInfo(),
                    crashType,
                    exceptionBean.getExceptionName(),
                    isNative,
                    exceptionBean.getExceptionInfo(),
                    "com.valdanor",
                    Build.MANUFACTURER,
                    exceptionBean.getPageLog(),
                    "",
                    "");

            JSONArray javaCrashInfoBaseList = exceptionBean.getAllThreadNameAndPriority();
            JSONArray threadBaseList = exceptionBean.getThreadBases();

            JSONObject dataObject = AndroidJavaCrashInfo.buildAndroidJavaCrashInfo(
                    exceptionBean.getId(),
                    appBase, deviceBase, crashInfoBase,
                    threadBaseList, javaCrashInfoBaseList);
            json = new JSONObject();
            json.put("type", isNative ? "NATIVE_CRASH" : "JAVA_CRASH");
            json.put("content", dataObject);
        } catch (JSONException e) {
            logInfoWithThrowable(TAG, "buildCrashInfo2Upload fail.", e);
        }
        return json;
    }


    /**
     * Turns a newline-separated stack string into one frame per line, numbered from 0, so "a\nb"
     * yields frames 0 and 1. The result is always an array with exactly one thread object, which
     * is flagged as the crash thread. crashStacks must be non-null, because it is split directly.
     */
    public static JSONArray buildStackArray(String crashStacks, long threadId, String threadName) {
        JSONArray threadBases = new JSONArray();

        JSONArray stacks = new JSONArray();
        String[] strings = crashStacks.split("\n");
        int index = 0;
        for (String string : strings) {
            JSONObject object = StackBase.buildStackBase(string, "", index);
            stacks.put(object);
            index++;
        }

        JSONObject threadBase = PapmUtils.buildThreadJson(threadId, stacks.length(), threadName, true, stacks);

        try {
            // Writing to index 0 of the empty array makes the thread the first and only element.
            threadBases.put(0, threadBase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return threadBases;
    }

    /**
     * Fills an ExceptionBean for a Java crash, using crash type 1; startReportService checks that
     * value. If stackTraceToString returns null, the bean is returned with nothing set, including
     * no id.
     */
    public static ExceptionBean createExceptionBean(Throwable exception,
                                                    Thread catchThread,
                                                    String internalNo /*获取internalNo*/,
                                                    boolean isAppForeground, float availMemory, float totalMemory,
                                                    float availableInternalStorageSize, float sdCardFreeSize,
                                                    Map<String, String> extraInfo, String logcat, String processMemo,
                                                    JSONArray allThreadNameAndPriority) {
        ExceptionBean exceptionBean = new ExceptionBean();
        String exceptionStackStr = stackTraceToString(exception);
        String crashThreadName = catchThread.getName();
        if (exceptionStackStr == null) {
            return exceptionBean;
        }
        final long crashThreadId = catchThread.getId();

        // The id is a random UUID with its dashes removed, so it is 32 hex characters.
        exceptionBean.setId(UUID.randomUUID().toString().replace("-", ""));
        exceptionBean.setCrashType(1);
        exceptionBean.setExceptionName(exception.getClass().getName());
        exceptionBean.setExceptionInfo(exception.getMessage());
        exceptionBean.setCrashStacks(exceptionStackStr);
        // The process name recorded is the package name held by the core, not the name of the
        // process that crashed.
        exceptionBean.setCrashProcessName(PapmCore.getInstance().getPackageNameOrEmpty());
        exceptionBean.setCrashThreadName(crashThreadName);
        exceptionBean.setCrashThreadId(crashThreadId);
        exceptionBean.setCrashTime(System.currentTimeMillis());
        PapmCore core = PapmCore.getInstance();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Before Android N there is no process start time, so the core's launch time is used. In
        // both cases the value is on the elapsedRealtime clock, so the subtraction is consistent:
        // 90000 - 30000 ms gives 60 s.
        long processStartTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? android.os.Process.getStartElapsedRealtime() : core.launchTime;
        exceptionBean.setLiveTime((elapsedRealtime - processStartTime) / 1000);
        exceptionBean.setAppStartByUser(true);
        exceptionBean.setUserActionSign(PapmCore.getInstance().resumed);
        exceptionBean.setAppVersion(AppInfo.getVersionName());
        exceptionBean.setDetailVersionCode(PapmCore.getInstance().config.getDetailVersionCode());
        exceptionBean.setInternalNo(internalNo);
        exceptionBean.setAppForeground(isAppForeground);
        exceptionBean.setAvailMemory(availMemory);
        exceptionBean.setTotalMemory(totalMemory);
        exceptionBean.setAvailableInternalStorageSize(availableInternalStorageSize);
        exceptionBean.setSdCardFreeSize(sdCardFreeSize);
        exceptionBean.setExtraInfo(extraInfo);
        exceptionBean.setLogcat(logcat);
        exceptionBean.setProcessMemoryInfo(processMemo);
        exceptionBean.setPageLog("");
        exceptionBean.setAllThreadNameAndPriority(allThreadNameAndPriority);
        exceptionBean.setChannel(DeviceInfoUtils.getChannel());
        exceptionBean.setSubType("");
        exceptionBean.setUserId(PapmCore.getInstance().config.getDuoId());

        // The thread bases are built from the already trimmed and capped stack string, so frame
        // numbers match crashStacks line for line.
        JSONArray threadBases = buildStackArray(exceptionStackStr, crashThreadId, crashThreadName);
        exceptionBean.setThreadBases(threadBases);

        return exceptionBean;
    }

    // 当堆栈行数大于 500 行时，去掉递归重复的部分
    public static JSONArray buildNativeStackArray(String crashThreadName, String crashThreadId,
                                                  String backtrace, String javaStacktrace,
                                                  JSONArray threadBases, boolean isCrashThread,
                                                  Map<String, String> soUuidMap) {
        // Appends one thread object to threadBases and returns that same array. The native
        // backtrace comes first: empty lines are dropped, and frame numbers count only the lines
        // that are kept. An empty backtrace becomes a single "Empty Stack" frame. Recursion is
        // removed only for the crash thread, and only when the native and Java lines together
        // exceed 500. The Java stack, if present, follows after a marker frame.
        JSONArray stacks = new JSONArray();
        if (TextUtils.isEmpty(backtrace)) {
            backtrace = "Empty Stack";
        }
        String[] crashStackTraceElements = backtrace.split("\n");

        List<String> stackList = new ArrayList<>(Arrays.asList(crashStackTraceElements));
        List<String> javaStackList;
        if (TextUtils.isEmpty(javaStacktrace)) {
            javaStackList = new ArrayList<>(0);
        } else {
            String[] javaStackTraceElements = javaStacktrace.split("\n");
            javaStackList = new ArrayList<>(Arrays.asList(javaStackTraceElements));
        }

        int crashStacks = stackList.size() + javaStackList.size();
        // For example, 480 native lines plus 30 Java lines gives 510, which exceeds 500, so both
        // lists are deduplicated separately.
        if (isCrashThread && crashStacks > 500) {
            stackList = PapmUtils.removeRecursion(stackList);
            javaStackList = PapmUtils.removeRecursion(javaStackList);
        }

        int no = 0;
        JSONObject stackBase;
        for (String str : stackList) {
            stackBase = null;
            if (!TextUtils.isEmpty(str)) {
                String end = null;
                String so = null;
                long start = 0;
                Matcher matcher = frameLinePattern.matcher(str);
                // For "#03 pc 0001a2b4 .../libfoo.so", the hex pc 0x1a2b4 gives an offset of
                // 107188, and "libfoo.so" is looked up in soUuidMap. A parse failure leaves start
                // at 0 and so unset.
                if (matcher.find()) {
                    try {
                        start = PapmUtils.parseLongRadix(matcher.group(1), 16);
                        String tmp = soUuidMap.get(matcher.group(4));
                        if (tmp != null) {
                            so = tmp;
                        }
                    } catch (Throwable e) {
                    }
                }
                JSONObject stack = new JSONObject();
                if (!TextUtils.isEmpty(str)) {
                    try {
                        stack.put("objectName", str);
                        stack.put("stackFrameNo", no);
                        // The offset is written only when it is positive, so frames with pc 0, or
                        // lines that do not match the pattern, carry no offset.
                        if (start > 0) {
                            stack.put("offset", start);
                        }
                        if (!TextUtils.isEmpty(end)) {
                            stack.put("symbolName", end);
                        }
                        if (!TextUtils.isEmpty(so)) {
                            stack.put("imageUuid", so);
                        }
                        stackBase = stack;
                    } catch (Exception ignore) {
                    }
                }
            }

            if (stackBase == null) {
                continue;
            }
            no++;
            stacks.put(stackBase);
        }

        // The marker frame takes the next number after the last native frame, so Java frames
        // continue the same numbering.
        if (!javaStackList.isEmpty()) {
            JSONObject ksm = StackBase.buildStackBase("******* Java stack for JNI crash *******", "", no);
            no++;
            stacks.put(ksm);
            for (String str : javaStackList) {
                if (!TextUtils.isEmpty(str)) {
                    // Unlike native lines, empty Java lines are not skipped; they still become
                    // frames and take a number.
                    if (str.startsWith("at ")) {
                        str = str.substring(3);
                    }
                }
                JSONObject javaStackBase = StackBase.buildStackBase(str, "", no);
                no++;
                stacks.put(javaStackBase);
            }
        }

        // no now equals the total number of frames, marker included. The textual thread id is
        // parsed with parseLongSafe.
        JSONObject threadBase = PapmUtils.buildThreadJson(PapmUtils.parseLongSafe(crashThreadId), no, crashThreadName, isCrashThread, stacks);
        threadBases.put(threadBase);
        return threadBases;
    }

    /**
     * Reads the whole file as UTF-8 JSON and sets content.crashInfoBase.reportTime to the current
     * time in seconds. Returns null if the bytes are null or the text does not parse. If the JSON
     * parses but lacks content or crashInfoBase, the parsed object is returned without the
     * report-time update.
     */
    public static JSONObject readCrashFile(File crashFile) {
        JSONObject json = null;
        try {
            byte[] bytes = PapmUtils.readFileBytes(crashFile);
            if (bytes == null) {
                return null;
            }
            json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            JSONObject content = json.getJSONObject("content");
            JSONObject crashInfoBase = content.getJSONObject("crashInfoBase");
            crashInfoBase.put("reportTime", CrashPluginHelper.currentTime() / 1000);
            content.put("crashInfoBase", crashInfoBase);
            json.put("content", content);
        } catch (Throwable e) {
            logInfoWithThrowable(TAG, "", e);
        }
        return json;
    }

    /**
     * Merges the maps returned by each provider's getExtraInfo(exception) into one map. A key from
     * a later provider, in the set's iteration order, overwrites the same key from an earlier one.
     * A provider that throws or returns nothing is skipped. The result is never null; a null set
     * gives an empty map.
     */
    public static @NonNull
    Map<String, String> combineExtraInfo(@NonNull Throwable exception,
                                         @NonNull Set<? extends ExceptionExtraProvider> exceptionExtraProviders) {
        HashMap<String, String> combinationExtraMap = new HashMap<>();
        if (exceptionExtraProviders == null) {
            return combinationExtraMap;
        }
        synchronized (exceptionExtraProviders) {
            // Iterating a copy made under the set's lock keeps the provider calls running over a
            // fixed list.
            List<ExceptionExtraProvider> providers = new ArrayList<>(exceptionExtraProviders);
            for (ExceptionExtraProvider provider : providers) {
                Map<String, String> map = null;
                try {
                    map = provider.getExtraInfo(exception);
                } catch (Throwable e) {
                    logInfoWithThrowable(TAG, "combinationExtraInfo error.", e);
                }
                if (map == null || map.isEmpty()) {
                    continue;
                }
                combinationExtraMap.putAll(map);
            }
        }
        return combinationExtraMap;
    }

    /**
     * Works like combineExtraInfo but calls getCustomInfo() and needs no throwable. A null set
     * returns null here instead of an empty map.
     */
    public static Map<String, String> collectExtraInfo(Set<? extends ExceptionExtraProvider> exceptionExtraProviders) {
        if (exceptionExtraProviders == null) {
            return null;
        }
        HashMap<String, String> combinationExtraMap = new HashMap<>();
        synchronized (exceptionExtraProviders) {
            List<ExceptionExtraProvider> providers = new ArrayList<>(exceptionExtraProviders);
            for (ExceptionExtraProvider provider : providers) {
                Map<String, String> map = null;
                try {
                    map = provider.getCustomInfo();
                } catch (Throwable e) {
                    logInfoWithThrowable(TAG, "combinationExtraInfo error.", e);
                }
                if (map == null || map.isEmpty()) {
                    continue;
                }
                combinationExtraMap.putAll(map);
            }
        }
        return combinationExtraMap;
    }

    /**
     * Calls onCrash() on a snapshot of the listeners; the bean is not passed on. A listener that
     * throws is logged, and the remaining listeners still run.
     */
    public static void notifyCrashListeners(@NonNull ExceptionBean exceptionBean,
                                            @Nullable Set<CrashListener> crashListeners) {
        if (crashListeners == null) {
            return;
        }
        synchronized (crashListeners) {
            List<CrashListener> listeners = new ArrayList<>(crashListeners);
            for (CrashListener listener : listeners) {
                try {
                    listener.onCrash();
                } catch (Throwable e) {
                    logErrorWithThrowable(TAG, "", e);
                }
            }
        }
    }

    /**
     * Splits the tombstone's "other threads" text into per-thread stacks. A dashed separator line
     * resets the buffer. A "pid" line supplies the thread name and id. From a line starting with
     * "backtrace" onward, lines are buffered until a blank line, which emits a non-crash thread
     * through buildNativeStackArray. The pid and "backtrace" lines are themselves in the buffer,
     * so they become the first frames of that thread.
     */
    public static void parseJavaStackSection(String crashJavaStackSection, JSONArray threadBases, Map<String, String> soUuidMap) throws JSONException {
        if (TextUtils.isEmpty(crashJavaStackSection)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        String pname = "", tid = "";
        boolean backtrace = false;
        for (String line : crashJavaStackSection.trim().split("\n")) {
            // The separator is compared before trimming, so only an exact, unindented dashed line
            // resets the buffer.
            if ("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---".equals(line)) {
                sb = new StringBuilder();
            }
            line = line.trim();
            if (line.startsWith("pid")) {
                Matcher matcher = pidLinePattern.matcher(line);
                if (matcher.find() && matcher.groupCount() == 4) {
                    pname = matcher.group(3);
                    tid = matcher.group(2);
                }
                sb.append(line);
                sb.append("\n");
            }
            // The flag is set before the append below, so the "backtrace" line itself is buffered.
            if (line.startsWith("backtrace")) {
                backtrace = true;
            }
            if (backtrace) {
                if (TextUtils.isEmpty(line)) {
                    buildNativeStackArray(pname, tid, sb.toString(), "", threadBases, false, soUuidMap);
                    backtrace = false;
                } else {
                    sb.append(line);
                    sb.append("\n");
                }
            }
        }
    }


    /**
     * Looks for "last_crash_info" under the tombstone path built for the given process name.
     * Returns null when the file is missing or unreadable, or when its text is empty; otherwise
     * returns the raw JSON array text.
     */
    public static @Nullable
    String readLastCrashInfo(@NonNull String processName) {
        String tombstoneDir = PapmUtils.buildTombstonePath(processName);
        File file = new File(tombstoneDir + "last_crash_info");
        if (!file.exists() || !file.canRead()) {
            logInfo(TAG, "getLastCrashJsonArrayStr file not exist or can not read.");
            return null;
        }
        String content = PapmUtils.readFileText(file.getPath());
        if (!TextUtils.isEmpty(content)) {
            return content;
        } else {
            logInfo(TAG, "getLastCrashJsonArrayStr content is empty, return.");
            return null;
        }
    }

    /**
     * Prints the throwable, including its causes, into memory and splits the output into lines.
     * Above 500 lines recursion is removed, and if more than 500 still remain only the first 500
     * are kept. Each line is trimmed, blank lines are dropped and a leading "at " is stripped, so
     * "\tat a.B.c(B.java:10)" becomes "a.B.c(B.java:10)". Returns null if the printed trace is
     * empty.
     */
    public static String stackTraceToString(Throwable exception) {
        String exceptionStackStr;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exception.printStackTrace(new PrintStream(out));
        exceptionStackStr = out.toString();
        if (TextUtils.isEmpty(exceptionStackStr)) {
            logInfo(TAG, "buildDetailExceptionBean throwableStackTrace is empty.");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] crashStackTraceElements = exceptionStackStr.split("\n");
        if (crashStackTraceElements == null) {
            logInfo(TAG, "buildDetailExceptionBean stackTraceElements is null.");
            return null;
        }
        List<String> crashStackList = new ArrayList<>(Arrays.asList(crashStackTraceElements));

        if (crashStackList.size() > 500) {
            crashStackList = PapmUtils.removeRecursion(crashStackList);
        }
        if (crashStackList.size() > 500) {
            crashStackList = crashStackList.subList(0, 500);
        }
        int size = crashStackList.size();
        for (int i = 0; i < size; i++) {
            String crashStr = crashStackList.get(i);
            crashStr = crashStr.trim();
            if (TextUtils.isEmpty(crashStr)) {
                continue;
            }
            if (crashStr.startsWith("at ")) {
                crashStr = crashStr.substring(3);
            }
            sb.append(crashStr);
            // The newline is skipped only after the last index, so if the final lines are blank,
            // the output keeps a trailing newline.
            if (i != size - 1) {
                sb.append("\n");
            }
        }

        Throwable cause = exception;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return sb.toString();
    }

    /**
     * Handles one native crash, given a tombstone file path, raw info text, or both. It parses the
     * input into a key map, derives times, versions, user and extras, and builds stacks for the
     * crash thread and the other threads. It then fills an ExceptionBean with crash type 0,
     * converts it to upload JSON, saves that JSON, records history and deletes the source file.
     * Cached crashes (cache true) skip current-device readings and listener notification.
     */
    public static void handleNativeCrash(@Nullable String filePath, @Nullable String infoString,
                                         @Nullable Set<CrashListener> crashListeners, boolean cache, boolean reportNow) {
        logInfo(TAG, "onNativeCrashHappened logPath is: " + filePath + " isCache: " + cache);
        // 判断是否有 crash 信息
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(infoString)) {
            return;
        }
        File crashFile = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        Map<String, String> map = null;
        try {
            map = TombstoneParser.parse(filePath, infoString);
        } catch (Throwable e) {
        }
        // When parsing fails or yields nothing, the source file is deleted, so unparseable
        // tombstones are not processed again.
        if (map == null || map.isEmpty()) {
            logInfo(TAG, "onNativeCrashHappened map is null, return.");
            if (crashFile != null) {
                SensitiveApi.deleteFile(crashFile);
            }
            return;
        }
        if (TextUtils.isEmpty(map.get("backtrace"))) {
            logInfo(TAG, "onNativeCrashHappened backTrace is null, return.");
            if (crashFile != null) {
                SensitiveApi.deleteFile(crashFile);
            }
            return;
        }
        // For a file, the id is the MD5 of the device model plus the path, so handling the same
        // file again yields the same id; without a file, the info text is hashed.
        String crashId = CommonUtil.md5Hex(crashFile != null ? DeviceInfoCache.getInstance().getDeviceModel() + "_" + filePath : infoString);
        String backtrace = map.get("backtrace");
        String crashThreadName = map.get("tname");
        String crashThreadId = map.get("tid");
        String signal = map.get("signal");
        String code = map.get("code");
        String pname = map.get("pname");
        String javaStacktrace = map.get("java stacktrace");

        String logcat = map.get("logcat");
        String crashTimeStr = map.get("Crash time");
        String startTimeStr = map.get("Start time");
        String liveTimeStr = map.get("liveTime");
        String buildId = map.get("build id"); // so build id 集合

        liveTimeStr = liveTimeStr == null ? "" : liveTimeStr.trim();
        // A missing or unparsable crash time falls back to now; the start time below is handled
        // the same way.
        long crashTime = CommonUtil.parseTimestampMillis(crashTimeStr);
        if (crashTime <= 0) {
            crashTime = CrashPluginHelper.currentTime();
        }
        long liveTimeMs;
        // An explicit liveTime wins. Otherwise it is crash time minus start time: 125000 - 5000 =
        // 120000 ms, stored later as 120 s.
        if (!TextUtils.isEmpty(liveTimeStr)) {
            liveTimeMs = PapmUtils.parseLongSafe(liveTimeStr);
        } else {
            long startTime = CommonUtil.parseTimestampMillis(startTimeStr);
            if (startTime <= 0) {
                startTime = CrashPluginHelper.currentTime();
            }
            liveTimeMs = crashTime - startTime;
        }


        // Extras are merged in this order: extraData, then businessData (which wins on key
        // clashes), then soBuildId, then isCache.
        HashMap<String, String> target = new HashMap<>();
        Map<String, String> extraData = JsonUtils.fromJsonType(map.get("extraData"), TypeToken.get(Map.class));
        Map<String, String> businessData = JsonUtils.fromJsonType(map.get("businessData"), TypeToken.get(Map.class));
        if (extraData != null) {
            target.putAll(extraData);
        }
        if (businessData != null) {
            target.putAll(businessData);
        }

        if (!TextUtils.isEmpty(buildId)) {
            target.put("soBuildId", buildId);
        }

        if (cache) {
            Map<String, String> cacheInfo = new HashMap<>();
            if (!cacheInfo.isEmpty()) {
                target.putAll(cacheInfo);
            }
        }

        Map<String, String> basicData = JsonUtils.fromJsonType(map.get("basicData"), TypeToken.get(Map.class));
        if (basicData == null) {
            basicData = new HashMap<>();
        }
        // The tombstone must carry "App version". With three '#' parts, as in "6.1.0#123#6100001",
        // the version name is "6.1.0", the internal number is "123" and the detail code is
        // "6100001". Any other shape takes the values from basicData, with the current app values
        // as fallbacks.
        String[] appVersionVersion = map.get("App version").trim().split("#");
        String versionName = appVersionVersion[0];
        String detailVersionCode;
        String internalNo;
        if (appVersionVersion.length == 3) {
            internalNo = appVersionVersion[1];
            detailVersionCode = appVersionVersion[2];
        } else {
            detailVersionCode = basicData.get("detailVersionCode");
            internalNo = basicData.get("internalNo");
            if (TextUtils.isEmpty(detailVersionCode)) {
                detailVersionCode = PapmCore.getInstance().config.getDetailVersionCode();
            }
            if (TextUtils.isEmpty(internalNo)) {
                internalNo = DeviceInfoCache.getInstance().getInternalNo();
            }
            if (TextUtils.isEmpty(versionName) || "unknown".equals(versionName)) {
                versionName = AppInfo.getVersionName();
            }
        }

        String id = basicData.get("uid");
        String nowId;
        if (TextUtils.isEmpty(id)) {
            nowId = PapmCore.getInstance().config.getDuoId();
        } else {
            nowId = id.trim();
        }
        // A page log longer than 200 * 1024 = 204800 characters is dropped to an empty string.
        String pageLog = basicData.get("pageLog");
        if (TextUtils.isEmpty(pageLog)) {
            pageLog = "";
        } else {
            pageLog = pageLog.trim();
            if (pageLog != null && pageLog.length() > 200 * 1024) {
                pageLog = "";
            }
        }

        target.put("isCache", String.valueOf(cache));
        String exceptionInfo = map.get("Abort message");
        if (TextUtils.isEmpty(exceptionInfo)) {
            exceptionInfo = "";
        }
        String otherThreads = map.get("other threads");
        String newDetailVersionCode = PapmCore.getInstance().config.getDetailVersionCode();
        String newNo = DeviceInfoCache.getInstance().getInternalNo();

        logInfo(TAG, ("buildNativeCrash currentInternalNo: ") + newNo + " oldInternalNo: " + internalNo);
        Map<String, String> soUuidMap = new HashMap<>();
        // The current UUID map is used for fresh crashes, and for cached crashes only when their
        // internal number matches the current one. Otherwise the map starts empty, apart from the
        // tombstone's own build ids.
        if (!cache || internalNo.equals(newNo)) {
            soUuidMap = CrashInfoHelper.getSoUuidMap();
        }
        boolean pageInfoInitialized = CrashInfoHelper.pageInfoInitialized;

        logInfo("Papm.Crash.PluginHelper", "buildId is: " + buildId);
        Map<String, String> soUuid = new HashMap<>();
        // Each record looks like "/system/lib64/libc.so (BuildId: <hex>.…)". The library's file
        // name becomes the key, and the text before the first '.' is cut to its last 32
        // characters. Ids shorter than 32 characters are dropped, and these entries override the
        // same names from the helper map.
        if (!TextUtils.isEmpty(buildId)) {
            String[] buildIds = buildId.split("\n");
            for (String record : buildIds) {
                if (!TextUtils.isEmpty(record)) {
                    String[] uuidRecord = record.split(" \\(BuildId: ");
                    if (uuidRecord.length >= 2) {
                        String soInfo = uuidRecord[0];
                        int soNameIndex = 0;
                        if (soInfo.contains("/")) {
                            soNameIndex = soInfo.lastIndexOf("/") + 1;
                        }
                        String soName = soInfo.substring(soNameIndex, soInfo.length());
                        String originUuid = uuidRecord[1];
                        String uuidValue = originUuid.substring(0, originUuid.indexOf("."));
                        int length = uuidValue.length();
                        if (length >= 32) {
                            uuidValue = uuidValue.substring(length - 32);
                            soUuid.put(soName, uuidValue);
                        }
                    }
                }
            }
            logInfo("Papm.Crash.PluginHelper", "soUuidMap : " + soUuid);
        }
        soUuidMap.putAll(soUuid);

        logInfo(TAG, "buildNativeCrash currentDetailVersionCode: " + newDetailVersionCode + " oldDetailVersionCode: " + detailVersionCode);

        // 检查版本号，如果版本号不一致，使用新的版本号
        if (!cache && !detailVersionCode.equals(newDetailVersionCode)) {
            detailVersionCode = newDetailVersionCode;
        }

        JSONArray threadBases = new JSONArray();
        // The crash thread goes in first, so it is element 0; startReportService relies on that
        // when it keeps only the first thread.
        threadBases = buildNativeStackArray(crashThreadName, crashThreadId, backtrace, javaStacktrace, threadBases, true, soUuidMap);

        try {
            // otherThreads 可能为 null，视为空字符串
            parseJavaStackSection(otherThreads, threadBases, soUuidMap);
        } catch (JSONException e) {
            logInfoWithThrowable(TAG, "parseTombstone2ExceptionBean fail.", e);
        }


        if (signal == null) {
            signal = "";
        }
        if (code == null) {
            code = "";
        }
        String address = map.get("fault addr");
        if (address == null) {
            address = "";
        }
        // Missing parts stay blank, so a tombstone with signal 11, code 1 and fault address 0x0
        // reads "signal 11 , code 1, fault addr 0x0".
        String exceptionName = String.format("signal %s , code %s, fault addr %s", signal, code, address);

        String memoryInfo = basicData.get("memoryInfo");
        if (TextUtils.isEmpty(memoryInfo)) {
            memoryInfo = "";
        }
        StringBuilder processMemoryStringBuilder = StringHelper.builderFrom("Registers:\n");
        String registers = map.get("registers");
        String memory = "Process Memory:\n";
        String processMemoryInfo = StringHelper.appendFourStrings(processMemoryStringBuilder, registers, memory, memoryInfo, "\n");


        String stateStr = basicData.get("foreground");
        if (TextUtils.isEmpty(stateStr)) {
            stateStr = "";
        }
        // Foreground is true only when basicData's "foreground" value, trimmed, is "1".
        boolean isAppForeground = "1".equalsIgnoreCase(stateStr.trim());
        String allThreadNameAndPriorityStr = map.get("allThreadNameAndPriority");
        JSONArray allThreadNameAndPriority = null;
        try {
            if (TextUtils.isEmpty(allThreadNameAndPriorityStr)) {
                allThreadNameAndPriority = new JSONArray();
            } else {
                allThreadNameAndPriority = new JSONArray(allThreadNameAndPriorityStr);
            }
        } catch (JSONException e) {
            logInfoWithThrowable(TAG, "parseTombstone2ExceptionBean fail.", e);
        }

        Application application = PapmCore.getInstance().application;
        int crashThreadIdInt = TextUtils.isEmpty(crashThreadId) ? 0 : PapmUtils.parseIntSafe(crashThreadId);
        // Memory and storage readings describe the device as it is now, so they are taken only for
        // a fresh crash; cached crashes report 0.
        long availMemory = cache ? 0 : DeviceInfoUtils.getAvailMemory(application);
        long totalMem = cache ? 0 : DeviceInfoUtils.getTotalMemory(application);
        long availableInternalStorageSize = cache ? 0 : DeviceInfoUtils.getAvailableStorage();
        long sdAvailableSize = cache ? 0 : DeviceInfoUtils.getAvailableStorage();

        if (!TextUtils.isEmpty(javaStacktrace)) {
            // crashStacks joins the native and Java text with the same marker used in the frame
            // list.
            backtrace = StringHelper.concatFour(backtrace, "******* Java stack for JNI crash *******", "\n", javaStacktrace);
        }

        // 本地用于记录的 Bean，所有属性都要维护正确
        ExceptionBean bean = new ExceptionBean();
        bean.setId(crashId);

        bean.setCrashType(0);
        bean.setExceptionName(exceptionName);
        bean.setExceptionInfo(exceptionInfo);
        bean.setCrashStacks(backtrace);
        bean.setCrashProcessName(pname);
        bean.setCrashThreadName(crashThreadName);

        bean.setCrashThreadId(crashThreadIdInt);
        bean.setCrashTime(crashTime);
        bean.setLiveTime(liveTimeMs / 1000);
        bean.setAppStartByUser(true);
        bean.setChannel(DeviceInfoUtils.getChannel());
        bean.setSubType("");
        bean.setUserId(nowId);

        bean.setAppVersion(versionName);
        bean.setDetailVersionCode(detailVersionCode);
        bean.setInternalNo(internalNo);
        bean.setAppForeground(isAppForeground);
        bean.setAvailMemory(availMemory);
        bean.setTotalMemory(totalMem);
        bean.setAvailableInternalStorageSize(availableInternalStorageSize);
        bean.setSdCardFreeSize(sdAvailableSize);
        bean.setExtraInfo(extraData);
        bean.setLogcat(logcat);
        bean.setProcessMemoryInfo(processMemoryInfo);
        bean.setPageLog(pageLog);
        bean.setAllThreadNameAndPriority(allThreadNameAndPriority);
        bean.setThreadBases(threadBases);

        // This replaces the extraData set above, so the bean, and the upload built from it, carry
        // the merged target map.
        bean.setExtraInfo(target);

        logInfo(TAG, "onNativeCrashHappened: " + bean);
        // The crash time becomes part of the saved file's name.
        long crashCreateTime = bean.getCrashTime();

        // If the JSON cannot be built, nothing is saved or reported, and the source tombstone is
        // removed.
        JSONObject nativeCrash = buildUploadJson("native", bean);
        if (nativeCrash == null) {
            logInfo(TAG, "onNativeCrashHappened nativeCrash is null, return.");
            if (crashFile != null) {
                SensitiveApi.deleteFile(crashFile);
            }
            return;
        }
        String crashInfoFilePath = saveCrashInfoToFile(nativeCrash, "native", crashCreateTime);
        logInfo(TAG, "onNativeCrashHappened saveCrashInfo2File: " + crashInfoFilePath);

        // History is recorded for cached crashes too, not just fresh ones.
        recordLatestCrashInfo(bean, cache);

        // The source file is deleted only after the report JSON has been written to the crash
        // report directory.
        if (crashFile != null) {
            SensitiveApi.deleteFile(crashFile);
        }

        if (reportNow) {
            startReportService(bean, nativeCrash, crashInfoFilePath, "native");
        }

        // Listeners hear only about crashes from this run; cached crashes replayed later do not
        // trigger them.
        if (!cache) {
            notifyCrashListeners(bean, crashListeners);
        }
    }


    //记录前10次Crash
    public static void recordLatestCrashInfo(@NonNull ExceptionBean crashInfo, boolean cache) {
        // Records crash history only when the crashed process name equals the package name. It
        // keeps three records: a list of crash times in the JSON shared preferences, a
        // "last_crash_info" file holding an array of recent serialized beans, and a timestamp for
        // crashes on JIT threads. Each part catches its own failures, so a failed file write does
        // not stop the JIT record.
        if (!PapmCore.getInstance().getPackageNameOrEmpty().equals(crashInfo.getCrashProcessName())) {
            return;
        }
        final long crashTime = crashInfo.getCrashTime();

        // The shared history list is loaded lazily the first time this method needs it.
        if (CrashInfoHelper.previousCrashes == null) {
            CrashInfoHelper.loadPreviousInfo();
        }
        synchronized (CrashInfoHelper.previousCrashes) {
            // An entry is removed only when more than 10 are held, so a list holding 11 drops its
            // oldest entry and then grows back to 11.
            if (CrashInfoHelper.previousCrashes.size() > 10) { //前十次
                CrashInfoHelper.previousCrashes.removeFirst();
            }
            CrashOrAnrSimpleInfo info = new CrashOrAnrSimpleInfo(crashTime, "");
            CrashInfoHelper.previousCrashes.add(info);
        }
        String previousCrashInfo = JsonUtils.toJson(CrashInfoHelper.previousCrashes);

        JsonSharedPreferences jsonSharedPreferences = (JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences();
        JsonSharedPreferences.JsonEditor jsonEditor = jsonSharedPreferences.editor;
        jsonEditor.putString("previousCrashInfo", previousCrashInfo);
        jsonEditor.commit();


        final String exceptionBeanStr = JsonUtils.toJson(crashInfo);
        if (TextUtils.isEmpty(exceptionBeanStr)) {
            logInfo(TAG, "recordLatestCrashInfo crashInfo str is empty.");
            return;
        }
        // 记录最后10次的Crash 信息
        try {
            String lastCrashArrayJsonStr = CrashProcessor.readLastCrashInfo(PapmCore.getInstance().getProcessSuffix());//读取文件。
            JSONArray lastCrashArrayJson = null;
            if (TextUtils.isEmpty(lastCrashArrayJsonStr)) {
                logInfo(TAG, "getLastCrashJsonArray content is empty, return null.");
            } else {
                try {
                    lastCrashArrayJson = new JSONArray(lastCrashArrayJsonStr);
                } catch (JSONException e) {
                    logInfo(TAG, Log.getStackTraceString(e));
                }
            }
            if (lastCrashArrayJson == null) {
                lastCrashArrayJson = new JSONArray();
            }
            // At exactly 10 entries, indices 1 to 9 are copied and the new bean is appended,
            // leaving 10 with the oldest gone.
            if (lastCrashArrayJson.length() == 10) {
                JSONArray lastCrashArrayJsonNew = new JSONArray();
                for (int i = 1; i < lastCrashArrayJson.length(); i++) {
                    lastCrashArrayJsonNew.put(lastCrashArrayJson.getJSONObject(i));
                }
                lastCrashArrayJson = lastCrashArrayJsonNew;
            }
            lastCrashArrayJson.put(new JSONObject(exceptionBeanStr));
            String tombstoneDir = PapmUtils.getTombstoneDir();
            File lastCrashInfoFile = new File(tombstoneDir + "last_crash_info");
            // The array is written to a file with a time suffix first, and the old file is
            // replaced only after that write; the temporary file is then renamed into place.
            File tmpLastCrashInfoFile = new File(lastCrashInfoFile.getPath() + "_" + SystemClock.elapsedRealtime());
            byte[] bytes = lastCrashArrayJson.toString().getBytes();
            PapmUtils.writeBytesToFile(bytes, tmpLastCrashInfoFile);
            if (lastCrashInfoFile.exists()) SensitiveApi.deleteFile(lastCrashInfoFile);
            tmpLastCrashInfoFile.renameTo(lastCrashInfoFile);
        } catch (Exception e) {
            logInfo(TAG, Log.getStackTraceString(e));
        }

        //记录jit线程崩溃时间
        try {
            final String threadName = crashInfo.getCrashThreadName();
            // Any thread name containing "Jit thread pool" counts as a JIT crash; its wall-clock
            // time is stored under "jit_crash_time".
            if (!TextUtils.isEmpty(threadName) && threadName.contains("Jit thread pool")) {
                JsonSharedPreferences jsonSharedPreferences1 = (JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences();
                JsonSharedPreferences.JsonEditor jsonEditor1 = jsonSharedPreferences1.editor;
                jsonEditor1.putLong("jit_crash_time", System.currentTimeMillis());
                jsonEditor1.commit();
                logInfo(TAG, "record jit crash time.");
            }
        } catch (Throwable e) {
            logInfo(TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * Writes the JSON to "<type>_<time>.pddcrash" in the crash report directory, so "native" at
     * 12345 gives "native_12345.pddcrash". An existing file with the same type and time is
     * replaced. The content goes to a temporary file first and is renamed into place afterwards.
     */
    public static String saveCrashInfoToFile(JSONObject crashInfo, String crashType, long exceptionBeanCreateTime) {
        String pddCrashFileName = crashType + "_" + exceptionBeanCreateTime + ".pddcrash";
        File pddCrashFile = new File(PapmUtils.getCrashReportDir(), pddCrashFileName);
        File tmpPddCrashFile = new File(pddCrashFile.getPath() + "_" + SystemClock.elapsedRealtime());
        PapmUtils.writeBytesToFile(crashInfo.toString().getBytes(), tmpPddCrashFile);
        if (pddCrashFile.exists()) SensitiveApi.deleteFile(pddCrashFile);
        tmpPddCrashFile.renameTo(pddCrashFile);
        return pddCrashFile.getPath();
    }

    /**
     * Asks CrashReportIntentService to upload a saved crash. Java crashes (type 1) from
     * DeadSystemException are not sent. If the saved file cannot be read, a trimmed copy of the
     * JSON travels inline in the intent. When a plain service start does not reach the service, a
     * foreground start is tried on O and above, which requires notifications on API 33+. Returns
     * false only on the early exits; reaching the fallback returns true.
     */
    public static boolean startReportService(ExceptionBean exceptionBean, JSONObject crashInfo, String crashInfoFilePath, String crashType) {
        logInfo(TAG, "startReportService.");
        if (exceptionBean.getCrashType() == 1
                && "android.os.DeadSystemException".equals(exceptionBean.getExceptionName())) {
            logInfo(TAG, "startReportService DeadSystemException not start service.");
            return false;
        }
        Application application = PapmCore.getInstance().application;
        ProcessInfo crashIntent = null;
        try {
            crashIntent = ProcessInfo.create(crashInfoFilePath, crashType);
        } catch (Throwable e) {
            logInfoWithThrowable(TAG, "buildCrashIntent fail.", e);
        }
        if (crashIntent == null) {
            logInfo(TAG, "startReportService crashIntent is null, return");
            return false;
        }

        Intent intent = new Intent(application, CrashReportIntentService.class);
        intent.setAction("papm.crash.service.action.crashReport");
        // Starts out false and flips to true only after the trimmed JSON has been attached below.
        intent.putExtra("hasCrashInfo", false);
        try {
            intent.putExtra("crashIntent", crashIntent);
        } catch (Throwable e) {
            logInfoWithThrowable(TAG, "startReportService putExtra fail.", e);
            return false;
        }


        File crashInfoFile = new File(crashInfoFilePath);
        if (!crashInfoFile.exists() || !crashInfoFile.canRead()) {
            try {
                // The inline copy blanks the large text fields and keeps only the first thread,
                // which is the crash thread, to keep the intent small.
                crashInfo.optJSONObject("content")
                        .optJSONObject("appBase").optJSONObject("otherData")
                        .put("lastPageUrlWithParams", "");
                crashInfo.optJSONObject("content")
                        .optJSONObject("crashInfoBase").put("logcat", "");
                crashInfo.optJSONObject("content")
                        .optJSONObject("crashInfoBase").put("pageLog", "");
                crashInfo.optJSONObject("content")
                        .optJSONObject("crashInfoBase").put("registerData", "");
                JSONArray threadsJson = new JSONArray();
                JSONObject crashThread =
                        crashInfo.optJSONObject("content")
                                .optJSONArray("threadBases").optJSONObject(0);
                threadsJson.put(crashThread);
                crashInfo.optJSONObject("content").put("threadBases", threadsJson);

                intent.putExtra("hasCrashInfo", true);
                intent.putExtra("crashInfo", crashInfo.toString());
            } catch (Throwable e) {
                logInfoWithThrowable(TAG, "rebuild crash json info fail.", e);
            }
        }

        ComponentName startService = null;
        try {
            startService = application.startService(intent);
            logInfo(TAG, "startService result: " + startService);
        } catch (Throwable e) {
            logInfoWithThrowable(TAG, "", e);
        }
        final String targetClassName = CrashReportIntentService.class.getName();
        // The start counts only if the returned component is the report service itself; a null
        // result or a different class triggers the fallback.
        boolean serviceRunning = startService != null && targetClassName.equals(startService.getClassName());
        if (!serviceRunning) {
            // API 33 及以上需要通知已开启才以前台服务方式启动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationManager notificationManager = (NotificationManager) SensitiveApi.getSystemService(application, "notification");
                if (notificationManager == null) {
                    logInfo(TAG, "startReportService SDK_INT >= 33 && NotificationManager == NULL");
                    return false;
                } else {
                    boolean enable = notificationManager.areNotificationsEnabled();
                    if (!enable) {
                        logInfo(TAG, "startReportService SDK_INT >= 33 && areNotificationsEnabled = false");
                        return false;
                    }
                }
            }
            // This flag tells the service it was started as a foreground service; below O nothing
            // further is attempted.
            intent.putExtra("isStartForeground", true);
            // 1. --- 高版本 ---
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    application.startForegroundService(intent);
                } catch (Throwable e) {
                    logErrorWithThrowable("Papm.Crash.CompatWrapper", "", e);
                }
            }
        }

        return true;
    }
}
